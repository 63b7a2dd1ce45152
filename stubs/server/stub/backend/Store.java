/*
 * Stand-in backend's memory: the RM users (stubs/data/users.json), the company's form list
 * (forms.json, company.json) and the applications opened, each with the fields its forms saved.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** An applicant, from the first mobile check (a lead) to the signed form. */
    public static class Application {
        public String mobile = "";
        public int mobileRelation;
        public String email = "";
        public int emailRelation;
        public String name = "";
        public String city = "";
        public String roid = "";
        public String pan = "";
        public String nameOnPan = "";
        public String aadhar = "";
        public String dob = "";
        public String auaSubAua = "aua";
        public int kycMode;
        public int uidaiAddrType;
        /** 1 yes, 2 no (the primary bank form's "additional bank"). */
        public int addBankYn;
        public int guardianReq;
        /** 0 in progress, 1 complete (opens at the review), 2 sent for approval. */
        public int formComplete;
        /** The next form to fill; 0 while the lead has no PAN. */
        public int nextForm;
        /** What each form (or other step) stored, by a key its area chooses (the form id for forms). */
        public final Map<String, JSONObject> forms = new ConcurrentHashMap<String, JSONObject>();
        /** The day the lead was saved, dd/MM/yyyy. */
        public String date = "";
    }

    public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    public final List<JSONObject> formList = new ArrayList<JSONObject>();
    public final JSONObject company;
    /** By mobile number. */
    public final Map<String, Application> applications = new ConcurrentHashMap<String, Application>();

    Store() throws Exception {
        JSONArray userArr = new JSONArray(Backend.data("users.json"));
        for (int i = 0; i < userArr.length(); i++) {
            users.put(userArr.getJSONObject(i).getString("username"), userArr.getJSONObject(i));
        }
        JSONArray forms = new JSONArray(Backend.data("forms.json"));
        for (int i = 0; i < forms.length(); i++) {
            formList.add(forms.getJSONObject(i));
        }
        company = new JSONObject(Backend.data("company.json"));
    }

    public Application byPan(String pan) {
        for (Application app : applications.values()) {
            if (app.pan.equalsIgnoreCase(pan)) {
                return app;
            }
        }
        return null;
    }

    public int sequenceOf(int formId) throws Exception {
        for (JSONObject form : formList) {
            if (form.getInt("id") == formId) {
                return form.getInt("sequence");
            }
        }
        return -1;
    }

    /** The first form by sequence. */
    public int firstForm() throws Exception {
        return after(null, 0);
    }

    /**
     * The form after formId by sequence, skipping the guardian (6) when none is needed and the
     * additional bank (9) when the applicant said no (addbankyn 2); 0 after the last.
     */
    public int nextForm(Application app, int formId) throws Exception {
        return after(app, sequenceOf(formId));
    }

    private int after(Application app, int sequence) throws Exception {
        JSONObject next = null;
        for (JSONObject form : formList) {
            int id = form.getInt("id");
            if (form.getInt("sequence") <= sequence
                    || (app != null && id == 6 && app.guardianReq == 0)
                    || (app != null && id == 9 && app.addBankYn == 2)) {
                continue;
            }
            if (next == null || form.getInt("sequence") < next.getInt("sequence")) {
                next = form;
            }
        }
        return next == null ? 0 : next.getInt("id");
    }
}
