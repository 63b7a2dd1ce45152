/*
 * Stand-in backend: what every form's fetch and save share. A form's fields are stored as the
 * app sent them, under the form id, in the application that the request's "pan" names.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class FormData {

    /** The application the request names by its "pan" (or "Pan"); an error if there is none. */
    public static Store.Application application(Backend backend, Backend.Request request) {
        String pan = request.json != null ? request.json.optString("pan") : request.param("pan");
        Store.Application app = backend.store.byPan(pan);
        if (app == null) {
            throw new IllegalArgumentException("no application for PAN " + pan);
        }
        return app;
    }

    /** The fields the form last saved, or an empty object. */
    public static JSONObject saved(Store.Application app, int formId) {
        JSONObject fields = app.forms.get(String.valueOf(formId));
        return fields == null ? new JSONObject() : fields;
    }

    /** Stores the form's fields and moves the application on; the reply names the next form. */
    public static JSONObject save(Backend backend, Store.Application app, int formId, JSONObject fields) throws Exception {
        app.forms.put(String.valueOf(formId), fields);
        int next = backend.store.nextForm(app, formId);
        if (backend.store.sequenceOf(next) > backend.store.sequenceOf(app.nextForm)) {
            app.nextForm = next;
        }
        return Backend.status(1, "Details saved successfully").put("nextform", next);
    }

    /** The form's defaults with what its last save stored over them, as the fetch reply (status 1). */
    public static JSONArray fetched(JSONObject defaults, Store.Application app, int formId) throws Exception {
        JSONObject saved = saved(app, formId);
        Iterator<String> keys = saved.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            defaults.put(key, saved.get(key));
        }
        return Backend.reply(defaults.put("status", 1).put("message", ""));
    }

    /** A fetch code: replies with the form's saved fields and status 1. */
    public static Backend.Handler fetch(final Backend backend, final int formId) {
        return new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return fetched(new JSONObject(), application(backend, request), formId);
            }
        };
    }

    /** A save code: stores the fields and replies with status, message and the next form. */
    public static Backend.Handler save(final Backend backend, final int formId) {
        return new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return Backend.reply(save(backend, application(backend, request), formId, request.json));
            }
        };
    }

    /** A list as the forms read it: the items joined with commas. */
    public static String join(JSONArray items) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            text.append(i > 0 ? "," : "").append(items.getString(i));
        }
        return text.toString();
    }
}
