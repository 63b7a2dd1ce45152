/*
 * Stand-in backend: the correspondence address (113/114), trading preferences (117/118),
 * introducer (133/134), standard questions (138/139) and brokerage (131/132, 1311/1321) forms.
 * Each fetch offers the broker's lists (stubs/data/tradingprefs.json, introducers.json,
 * questions.json, brokerage.json) with what the application last saved; each save keeps the
 * fields sent and names the next form.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class MoreForms {

    static void register(final Backend backend) {
        backend.codes.put(113, FormData.fetch(backend, 2));
        backend.codes.put(114, FormData.save(backend, 2));
        backend.codes.put(117, withLists(backend, 4, "tradingprefs.json"));
        backend.codes.put(118, FormData.save(backend, 4));
        backend.codes.put(133, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject saved = FormData.saved(FormData.application(backend, request), 11);
                return Backend.reply(Backend.status(1, "")
                        .put("introducerlist", FormData.join(new JSONArray(Backend.data("introducers.json"))))
                        .put("introducer", saved.optInt("introducer")));
            }
        });
        backend.codes.put(134, FormData.save(backend, 11));
        backend.codes.put(138, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return questions(FormData.saved(FormData.application(backend, request), 16));
            }
        });
        backend.codes.put(139, FormData.save(backend, 16));
        backend.codes.put(131, withLists(backend, 131, "brokerage.json"));
        backend.codes.put(132, brokerageSave(backend, 131));
        backend.codes.put(1311, withLists(backend, 132, "brokerage.json"));
        backend.codes.put(1321, brokerageSave(backend, 132));
    }

    /**
     * A fetch: the data file's offers (lists joined with commas) and the saved fields over them.
     */
    private static Backend.Handler withLists(final Backend backend, final int formId, final String file) {
        return new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject reply = new JSONObject(Backend.data(file));
                for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (reply.get(key) instanceof JSONArray) {
                        reply.put(key, FormData.join(reply.getJSONArray(key)));
                    }
                }
                return FormData.fetched(reply, app, brokerageForm(backend, formId));
            }
        };
    }

    /** The brokerage variants 131 and 132 stand in the form list's place of form 13. */
    private static int brokerageForm(Backend backend, int formId) throws Exception {
        return (formId == 131 || formId == 132) && backend.store.sequenceOf(formId) < 0 ? 13 : formId;
    }

    private static Backend.Handler brokerageSave(final Backend backend, final int formId) {
        return new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return Backend.reply(FormData.save(backend, FormData.application(backend, request), brokerageForm(backend, formId), request.json));
            }
        };
    }

    /**
     * Element 0 holds the settings, each further element one question with its saved answer.
     */
    private static JSONArray questions(JSONObject saved) throws Exception {
        JSONObject data = new JSONObject(Backend.data("questions.json"));
        JSONArray reply = new JSONArray().put(Backend.status(1, "")
                .put("fsperiodlist", FormData.join(data.getJSONArray("fsperiodlist")))
                .put("fsperiod", saved.optInt("fsperiod"))
                .put("autosquareoff", saved.optInt("autosquareoff"))
                .put("alertmode", saved.optInt("alertmode")));
        JSONArray answers = saved.optJSONArray("optiondetail");
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            for (int j = 0; answers != null && j < answers.length(); j++) {
                JSONObject answer = answers.getJSONObject(j);
                if (answer.getInt("sqno") == question.getInt("sqno")) {
                    question.put("optionselected", answer.getInt("optionselected"))
                            .put("optiondetail", answer.optString("optiondetail"));
                }
            }
            reply.put(question);
        }
        return reply;
    }
}
