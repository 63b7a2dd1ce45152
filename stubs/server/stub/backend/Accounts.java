/*
 * Stand-in backend: the RM's sign-in (102) and the company's form list (101).
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {

    static void register(final Backend backend) {
        final Store store = backend.store;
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
    }
}
