/*
 * Stand-in backend: the data forms (personal details 111/112, permanent address 115/116,
 * nominees and guardians 123/124/125, DP 127/128, primary and additional bank 119/120 and
 * 121/122, regulatory disclosure 129/130) and the registries they ask: pincode (201), IFSC (202)
 * and DP (203), from stubs/data/pincode.json, ifsc.json and dp.json. The lists the forms load
 * (DP schemes, occupation, income, PEP) are in formlists.json; the PDFs the forms open (scheme,
 * terms, FATCA) are made and served at ekyc/pdf/<name>.pdf as Esign makes and serves its own.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DataForms {

    private static Backend backend;
    private static JSONObject pincodes, ifscs, dps, lists;

    static void register(Backend server) throws Exception {
        backend = server;
        pincodes = new JSONObject(Backend.data("pincode.json"));
        ifscs = new JSONObject(Backend.data("ifsc.json"));
        dps = new JSONObject(Backend.data("dp.json"));
        lists = new JSONObject(Backend.data("formlists.json"));

        backend.codes.put(112, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                return FormData.fetched(personal(app), app, 1);
            }
        });
        backend.codes.put(111, FormData.save(backend, 1));
        backend.codes.put(115, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject fields = new JSONObject().put("permaddr", permanentAddress(app)).put("fatca_det", "")
                        .put("ispermaddrcorradrr", FormData.saved(app, 2).optInt("ispermaddrcorradrr", 0))
                        .put("addrtype", 1).put("fatcayesno", 2).put("pdfurl", Esign.pdfUrl(lists.getString("fatca") + ".pdf"))
                        .put("uidaiaddrtype", app.uidaiAddrType).put("birthcountry", "").put("birthplace", "");
                return FormData.fetched(fields, app, 3);
            }
        });
        backend.codes.put(116, FormData.save(backend, 3));
        backend.codes.put(201, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject place = pincodes.optJSONObject(request.json.optString("pincode").trim());
                if (place == null) {
                    return Backend.reply(Backend.status(0, "Invalid Pin Code"));
                }
                return Backend.reply(new JSONObject(place.toString()).put("status", 1).put("message", ""));
            }
        });

        backend.codes.put(123, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONArray rows = request.json.optInt("dajingtype") == 6 ? guardians(app) : nominees(app);
                if (rows.length() == 0) {
                    return Backend.reply(Backend.status(0, "A guardian is needed only for a minor nominee"));
                }
                rows.getJSONObject(0).put("status", 1).put("message", "").put("note", "").put("maxcount", 3)
                        .put("addnominee", FormData.saved(app, 5).optInt("addnominee", 2));
                return rows;
            }
        });
        backend.codes.put(124, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                if (request.json.optInt("dajingtype") == 6) {
                    return Backend.reply(FormData.save(backend, app, 6, request.json));
                }
                app.guardianReq = request.json.optInt("addnominee") == 1 && hasMinor(request.json.optJSONArray("data")) ? 1 : 0;
                return Backend.reply(FormData.save(backend, app, 5, request.json));
            }
        });
        backend.codes.put(125, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject saved = FormData.saved(app, 5);
                JSONArray kept = new JSONArray();
                JSONArray data = saved.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    if (!data.getJSONObject(i).optString("nomineeid").equals(request.json.optString("nomineeid"))) {
                        kept.put(data.getJSONObject(i).put("nomineeid", String.valueOf(kept.length() + 1)));
                    }
                }
                if (data != null) {
                    app.forms.put("5", saved.put("data", kept));
                    app.guardianReq = hasMinor(kept) ? 1 : 0;
                }
                return Backend.reply(Backend.status(1, ""));
            }
        });

        backend.codes.put(127, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONArray schemes = lists.getJSONArray("dpschemes");
                StringBuilder names = new StringBuilder("Select");
                StringBuilder pdfs = new StringBuilder();
                for (int i = 0; i < schemes.length(); i++) {
                    names.append(",").append(schemes.getJSONObject(i).getString("name"));
                    pdfs.append(i == 0 ? "" : ",").append(Esign.pdfUrl(schemes.getJSONObject(i).getString("pdf") + ".pdf"));
                }
                JSONObject trading = FormData.saved(app, 4);
                JSONObject fields = new JSONObject().put("acctype", 1).put("dptype", 1).put("openaccwith", 1)
                        .put("openaccwithtxt", "Open Demat A/c with " + backend.store.company.getString("companyname") + "?")
                        .put("dpexists", 1).put("dpid", "").put("dpname", "").put("dpbenid", "")
                        .put("dpschemes", names).put("dpschemespdf", pdfs).put("dpschemeselected", 0).put("dpdis", 1)
                        .put("exchselections", trading.optInt("exchselections", 0))
                        .put("selecteddemat", trading.optInt("selecteddemat", 0));
                return FormData.fetched(fields, app, 7);
            }
        });
        backend.codes.put(128, FormData.save(backend, 7));
        backend.codes.put(203, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String name = dps.optString(request.json.optString("dpid").trim().toUpperCase(Locale.US));
                if (name.isEmpty()) {
                    return Backend.reply(Backend.status(0, "Invalid DP Id"));
                }
                return Backend.reply(Backend.status(1, "").put("dpname", name));
            }
        });

        backend.codes.put(119, FormData.fetch(backend, 8));
        backend.codes.put(120, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                app.addBankYn = request.json.optInt("addbankyn");
                return Backend.reply(FormData.save(backend, app, 8, request.json));
            }
        });
        backend.codes.put(121, FormData.fetch(backend, 9));
        backend.codes.put(122, FormData.save(backend, 9));
        backend.codes.put(202, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject bank = ifscs.optJSONObject(request.json.optString("ifsc").trim().toUpperCase(Locale.US));
                if (bank == null) {
                    return Backend.reply(Backend.status(0, "Invalid IFSC Code"));
                }
                return Backend.reply(Backend.status(1, "").put("micr", bank.getString("micr"))
                        .put("bankname", bank.getString("bank")).put("bankbranch", bank.getString("branch"))
                        .put("bankbranchaddr", bank.getString("branch") + "|" + bank.getString("address") + "|"
                                + bank.getString("city") + "|" + bank.getString("state")));
            }
        });

        backend.codes.put(129, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                String terms = Esign.pdfUrl(lists.getString("terms") + ".pdf");
                JSONObject fields = new JSONObject().put("occupation", 0).put("income", 0).put("trdexp", 0)
                        .put("pepstatus", 0).put("action", 0).put("actiondet", "").put("tac", 0).put("tacurl", terms)
                        .put("pdfurl", terms).put("occlist", choices("occupation")).put("incomelist", choices("income"))
                        .put("peplist", choices("pep"));
                return FormData.fetched(fields, app, 10);
            }
        });
        backend.codes.put(130, FormData.save(backend, 10));

        JSONArray pdfs = new JSONArray().put(lists.getString("terms")).put(lists.getString("fatca"));
        for (int i = 0; i < lists.getJSONArray("dpschemes").length(); i++) {
            pdfs.put(lists.getJSONArray("dpschemes").getJSONObject(i).getString("pdf"));
        }
        for (int i = 0; i < pdfs.length(); i++) {
            String name = pdfs.getString(i);
            Esign.serve(backend, name + ".pdf", Esign.pdf(backend.store.company.getString("companyname") + ": " + name.replace('_', ' ')));
        }
    }

    /** Personal details as the KYC step found them: the Aadhaar resident, else the name on the PAN. */
    private static JSONObject personal(Store.Application app) throws Exception {
        JSONObject resident = Kyc.resident(app.aadhar);
        String[] words = (resident != null ? resident.getString("name") : app.nameOnPan).trim().split("\\s+");
        String middle = "";
        for (int i = 1; i < words.length - 1; i++) {
            middle += (middle.isEmpty() ? "" : " ") + words[i];
        }
        String name = "~" + words[0] + "~" + middle + "~" + (words.length > 1 ? words[words.length - 1] : "");
        String gender = resident == null ? "" : resident.getString("gender").equals("M") ? "MALE" : "FEMALE";
        return new JSONObject().put("name", name).put("email", app.email).put("mobile", app.mobile)
                .put("emailholder", "").put("mobileholder", "").put("father", "").put("gender", gender)
                .put("maritalstatus", "").put("residentialstatus", "1").put("mothername", "").put("nationality", "1")
                .put("country", "").put("ismanual", app.kycMode == 4 ? 1 : 0);
    }

    /** line1|line2|line3|city|pin|state|country|district: the saved one, else the Aadhaar one. */
    private static String permanentAddress(Store.Application app) throws Exception {
        JSONObject corr = FormData.saved(app, 2);
        if (corr.optInt("ispermaddrcorradrr") == 1 && corr.has("corraddr")) {
            return corr.getString("corraddr");
        }
        String saved = FormData.saved(app, 3).optString("permaddr");
        JSONObject r = Kyc.resident(app.aadhar);
        if (!saved.isEmpty() || r == null) {
            return saved;
        }
        return r.getString("house") + "|" + r.getString("street") + "|" + r.getString("loc") + "|" + r.getString("vtc")
                + "|" + r.getString("pincode") + "|" + r.getString("state") + "|INDIA|" + r.getString("dist");
    }

    /** One row per saved nominee; a blank first nominee when none is saved. */
    private static JSONArray nominees(Store.Application app) throws Exception {
        JSONArray data = FormData.saved(app, 5).optJSONArray("data");
        JSONArray rows = new JSONArray();
        for (int i = 0; data != null && i < data.length(); i++) {
            rows.put(person(app, data.getJSONObject(i)).put("shareper", data.getJSONObject(i).optString("shareper"))
                    .put("ressec", data.getJSONObject(i).optString("ressec", "1")));
        }
        if (rows.length() == 0) {
            rows.put(person(app, new JSONObject().put("nomineeid", "1")).put("shareper", "").put("ressec", "1"));
        }
        return rows;
    }

    /** One row per minor nominee: its guardian as saved, or blank. */
    private static JSONArray guardians(Store.Application app) throws Exception {
        JSONArray data = FormData.saved(app, 5).optJSONArray("data");
        JSONArray saved = FormData.saved(app, 6).optJSONArray("data");
        JSONArray rows = new JSONArray();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject nominee = data.getJSONObject(i);
            if (!isMinor(nominee.optString("dob"))) {
                continue;
            }
            JSONObject guardian = new JSONObject().put("nomineeid", nominee.optString("nomineeid"));
            for (int j = 0; saved != null && j < saved.length(); j++) {
                if (saved.getJSONObject(j).optString("nomineeid").equals(nominee.optString("nomineeid"))) {
                    guardian = saved.getJSONObject(j);
                }
            }
            rows.put(person(app, guardian).put("nompan", nominee.optString("pan")));
        }
        return rows;
    }

    /** A nominee or guardian as the forms read it, with the applicant's addresses to copy. */
    private static JSONObject person(Store.Application app, JSONObject saved) throws Exception {
        String perm = permanentAddress(app);
        JSONObject row = new JSONObject().put("nomineeid", saved.optString("nomineeid"))
                .put("corraddr", FormData.saved(app, 2).optString("corraddr", perm)).put("permaddr", perm)
                .put("otheraddr", saved.optString("commaddr")).put("addrtype", saved.optInt("addrtype", 0));
        for (String key : new String[]{"name", "relation", "dob", "pan", "aadhar", "mobile", "email"}) {
            row.put(key, saved.optString(key));
        }
        return row;
    }

    private static boolean hasMinor(JSONArray nominees) throws Exception {
        for (int i = 0; nominees != null && i < nominees.length(); i++) {
            if (isMinor(nominees.getJSONObject(i).optString("dob"))) {
                return true;
            }
        }
        return false;
    }

    /** Under 18 today, for a date of birth dd/MM/yyyy. */
    private static boolean isMinor(String dob) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            format.setLenient(false);
            Calendar adult = Calendar.getInstance();
            adult.setTime(format.parse(dob.trim()));
            adult.add(Calendar.YEAR, 18);
            return adult.getTime().after(new Date());
        } catch (Exception ex) {
            return false;
        }
    }

    /** A spinner list: "Select" first, so the server's index is the spinner position. */
    private static String choices(String list) throws Exception {
        return "Select," + FormData.join(lists.getJSONArray(list));
    }

    /** The item of a list that a spinner position of choices(list) stands for (0 is "Select"). */
    static String listed(String list, int position) throws Exception {
        JSONArray items = lists.getJSONArray(list);
        return position > 0 && position <= items.length() ? items.getString(position - 1) : "";
    }
}
