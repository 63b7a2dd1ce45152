/*
 * Stand-in backend: the RM's sign-in (102), the company's form list (101), the RM's passwords
 * (141 change, 144 forgot: a new one is sent to the RM's e-mail), the applicant's mobile check
 * (205), the new lead with its e-mail OTP (104, 105) and the RM's report (143).
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {

    static void register(final Backend backend) {
        final Store store = backend.store;
        // the RM who checked a new applicant's mobile (205): 104 and 105 carry no roid
        final Map<String, String> checkedBy = new ConcurrentHashMap<String, String>();
        // the OTP last sent for a mobile and e-mail
        final Map<String, String> otps = new ConcurrentHashMap<String, String>();
        backend.codes.put(102, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String username = request.json.optString("username");
                String password = request.json.optString("password");
                if (username.isEmpty() || password.isEmpty()) {
                    return Backend.reply(Backend.status(0, "Please enter username and password"));
                }
                JSONObject user = store.users.get(username);
                if (user == null || !user.getString("password").equals(password)) {
                    return Backend.reply(Backend.status(0, "Invalid username or password"));
                }
                return Backend.reply(Backend.status(1, "Welcome " + user.getString("name")).put("city", user.getString("city")));
            }
        });
        backend.codes.put(101, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONArray forms = new JSONArray();
                for (JSONObject form : store.formList) {
                    forms.put(new JSONObject(form.toString())
                            .put("companyname", store.company.getString("companyname"))
                            .put("relation", store.company.getString("relation")));
                }
                return forms;
            }
        });
        backend.codes.put(141, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject user = store.users.get(request.json.optString("username"));
                String newPass = request.json.optString("newpass");
                if (user == null || !user.getString("password").equals(request.json.optString("currentpass"))) {
                    return Backend.reply(Backend.status(0, "Invalid username or current password"));
                } else if (newPass.isEmpty()) {
                    return Backend.reply(Backend.status(0, "Please enter the new password"));
                } else if (!newPass.equals(request.json.optString("confirmpass"))) {
                    return Backend.reply(Backend.status(0, "The new password and its confirmation differ"));
                }
                user.put("password", newPass);
                return Backend.reply(Backend.status(1, "Password changed"));
            }
        });
        backend.codes.put(144, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String username = request.json.optString("username");
                JSONObject user = store.users.get(username);
                if (user == null) {
                    return Backend.reply(Backend.status(0, "Unknown username"));
                }
                String password = Backend.randomDigits(8);
                user.put("password", password);
                backend.send(user.getString("email"), "The new password of " + username + " is " + password);
                return Backend.reply(Backend.status(1, "A new password has been sent to your registered e-mail"));
            }
        });
        backend.codes.put(205, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = store.applications.get(request.json.optString("mobile"));
                if (app == null) {
                    checkedBy.put(request.json.optString("mobile"), request.json.optString("roid"));
                    return Backend.reply(Backend.status(0, "New applicant: enter the e-mail, name and city"));
                }
                JSONObject reply = Backend.status(1, "").put("auasubaua", app.auaSubAua);
                if (app.pan.isEmpty()) {
                    return Backend.reply(reply.put("nextform", 0).put("email", app.email));
                }
                return Backend.reply(reply.put("nextform", app.nextForm).put("addbankyn", app.addBankYn)
                        .put("guardian_req", app.guardianReq).put("formcomplete", app.formComplete)
                        .put("pan", app.pan).put("aadhar", app.aadhar));
            }
        });
        backend.codes.put(104, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String email = request.json.optString("email");
                String otp = Backend.randomDigits(6);
                otps.put(request.json.optString("mobile") + " " + email, otp);
                backend.send(email, "Your OTP for opening an account is " + otp);
                return Backend.reply(Backend.status(1, "OTP sent to " + email).put("otp", otp));
            }
        });
        backend.codes.put(105, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject json = request.json;
                String mobile = json.optString("mobile");
                String roid = checkedBy.get(mobile);
                Store.Application app = store.applications.get(mobile);
                if (!json.optString("otp").equals(otps.get(mobile + " " + json.optString("email")))) {
                    return Backend.reply(Backend.status(0, "Invalid OTP"));
                } else if (roid == null) {
                    return Backend.reply(Backend.status(0, "Please check the mobile number first"));
                } else if (json.optString("name").trim().isEmpty()) {
                    return Backend.reply(Backend.status(0, "Please enter name"));
                } else if (app != null && !app.pan.isEmpty()) {
                    return Backend.reply(Backend.status(0, "Mobile " + mobile + " already has an application"));
                }
                otps.remove(mobile + " " + json.optString("email"));
                app = new Store.Application();
                app.mobile = mobile;
                app.mobileRelation = json.optInt("mobrelation");
                app.email = json.optString("email");
                app.emailRelation = json.optInt("relation");
                app.name = json.optString("name").trim();
                app.city = json.optString("city");
                app.roid = roid;
                // the RM's KYC channel (users.json "auasubaua"), given with the 205 reply
                JSONObject rm = store.users.get(roid);
                app.auaSubAua = rm == null ? app.auaSubAua : rm.optString("auasubaua", app.auaSubAua);
                app.date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                store.applications.put(mobile, app);
                return Backend.reply(Backend.status(1, "Lead saved"));
            }
        });
        backend.codes.put(143, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONArray rows = new JSONArray();
                for (Store.Application app : store.applications.values()) {
                    if (!app.roid.equalsIgnoreCase(request.json.optString("roid"))) {
                        continue;
                    }
                    // the share of the forms filled: those before the next form, all once complete
                    int filled = app.pan.isEmpty() ? 0 : app.formComplete > 0 ? store.formList.size()
                            : Math.max(store.sequenceOf(app.nextForm) - 1, 0);
                    rows.put(new JSONObject().put("pan", app.pan).put("mobile", app.mobile)
                            .put("formstatus", filled * 100 / store.formList.size())
                            .put("mobrelation", app.mobileRelation).put("date", app.date));
                }
                return rows;
            }
        });
    }
}
