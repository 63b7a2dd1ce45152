/*
 * Stand-in backend: the KYC step (kyc.PanVerfication) and the registries a real backend asks for
 * it: the PAN register (stubs/data/pan.json), UIDAI's OTP and eKYC (uidai.json), the KRA
 * (kra.json), the Aadhaar bridge SDK's client settings (bridge.json; its results are checked
 * against what the SDK server recorded) and the sub-AUA web flow's pages (ekyc/ProcessKycRequest).
 * Codes 108, 140, 109, 110, 106, 107, 206; webapi/AadharBridgeReqKYC; ekyc/ProcessKycRequest.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.sdk.SdkServer;

public class Kyc {

    /** The OTP last sent for each Aadhaar number; good once. */
    private static final Map<String, String> otps = new ConcurrentHashMap<String, String>();
    /** The KYC data each PAN was last verified with (UIDAI's or the KRA's), kept by the save. */
    private static final Map<String, JSONObject> verified = new ConcurrentHashMap<String, JSONObject>();
    /** The web flow's requests waiting for their OTP or PID data, by transaction id. */
    private static final Map<String, JSONObject> webRequests = new ConcurrentHashMap<String, JSONObject>();

    static void register(final Backend backend) {
        final Store store = backend.store;
        backend.codes.put(108, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return Backend.reply(checkPan(store, request.json.optString("pan").toUpperCase()));
            }
        });
        backend.codes.put(140, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String aadhar = request.json.optString("aadhar");
                for (Store.Application app : store.applications.values()) {
                    if (app.aadhar.equals(aadhar) && !app.pan.equalsIgnoreCase(request.json.optString("pan"))) {
                        return Backend.reply(Backend.status(0, "Aadhaar number " + aadhar + " is already registered with another PAN"));
                    }
                }
                return Backend.reply(Backend.status(1, ""));
            }
        });
        backend.codes.put(109, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject resident = resident(request.json.optString("aadhar"));
                if (resident == null) {
                    return Backend.reply(Backend.status(0, "Aadhaar number not found with UIDAI"));
                }
                return Backend.reply(Backend.status(1, sendOtp(backend, resident)));
            }
        });
        backend.codes.put(110, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject json = request.json;
                return Backend.reply(verify(json.optString("pan"), json.optString("aadhar"), json.optString("aadhardata"),
                        json.optInt("isbiometric") == 1));
            }
        });
        backend.codes.put(106, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String pan = request.json.optString("pan").toUpperCase();
                JSONObject kra = find(Backend.data("kra.json"), "pan", pan);
                if (kra == null) {
                    return Backend.reply(Backend.status(0, "PAN " + pan + " is not registered with any KRA"));
                }
                if (!kra.getString("dob").equals(request.json.optString("dob").replace('-', '/'))) {
                    return Backend.reply(Backend.status(0, "Date of birth does not match the KRA record"));
                }
                verified.put(pan, kra);
                return Backend.reply(new JSONObject(kra.toString()).put("status", 1).put("message", ""));
            }
        });
        backend.codes.put(107, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return Backend.reply(save(store, request.json));
            }
        });
        backend.codes.put(206, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject settings = new JSONObject(Backend.data("bridge.json"));
                settings.put("clientname", store.company.getString("companyname")).put("kycurl", Backend.SERVER + "sdk/");
                return Backend.reply(settings.put("status", 1).put("message", ""));
            }
        });
        backend.paths.put("webapi/AadharBridgeReqKYC", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return Backend.reply(bridgeResult(new JSONObject(request.param("data"))));
            }
        });
        backend.paths.put("ekyc/ProcessKycRequest", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return webPage(backend, request);
            }
        });
    }

    /** 108: every key the app reads is in the reply, whatever the outcome. */
    static JSONObject checkPan(Store store, String pan) throws Exception {
        JSONObject reply = Backend.status(1, "").put("paninbd", 0).put("nextform", 0).put("addbankyn", 0)
                .put("guardian_req", 0).put("formcomplete", 0).put("nameonpan", "");
        JSONObject holder = find(Backend.data("pan.json"), "pan", pan);
        Store.Application app = store.byPan(pan);
        if (holder == null) {
            return reply.put("status", 0).put("message", "PAN " + pan + " is not in the PAN register");
        } else if (app != null && app.formComplete == 2) {
            return reply.put("paninbd", 2);
        } else if (app != null) {
            return reply.put("paninbd", 1).put("nextform", app.nextForm).put("addbankyn", app.addBankYn)
                    .put("guardian_req", app.guardianReq).put("formcomplete", app.formComplete);
        } else if (holder.optBoolean("backoffice")) {
            return reply.put("paninbd", 3);
        }
        return reply.put("nameonpan", holder.getString("name"));
    }

    /** 107: the lead (by mobile) becomes an application with its PAN and KYC; the reply names its form. */
    static JSONObject save(Store store, JSONObject json) throws Exception {
        String mobile = json.optString("mobile");
        String pan = json.optString("pan").toUpperCase();
        Store.Application app = store.applications.get(mobile);
        Store.Application other = store.byPan(pan);
        if (other != null && other != app) {
            return Backend.status(0, "PAN " + pan + " is already registered with another mobile");
        }
        if (app == null) {
            app = new Store.Application();
            app.mobile = mobile;
            store.applications.put(mobile, app);
        }
        if (!json.optString("email").isEmpty()) {
            app.email = json.optString("email");
        }
        app.mobileRelation = json.optInt("relation");
        app.roid = json.optString("roid");
        app.pan = pan;
        JSONObject holder = find(Backend.data("pan.json"), "pan", pan);
        app.nameOnPan = holder == null ? "" : holder.getString("name");
        app.aadhar = json.optString("aadhar");
        app.kycMode = json.optInt("kycmode");
        app.uidaiAddrType = json.optInt("uidaiaddrtype");
        JSONObject kyc = verified.get(pan);
        app.dob = json.optString("dob");
        if (kyc != null && app.kycMode != 4) {
            // the forms read what UIDAI or the KRA gave under "kyc"
            app.forms.put("kyc", kyc);
            if (app.dob.isEmpty()) {
                app.dob = kyc.getString("dob").replace('-', '/');
            }
        }
        if (app.nextForm == 0) {
            app.nextForm = store.firstForm();
        }
        return Backend.status(1, "KYC details saved").put("nextform", app.nextForm);
    }

    /**
     * UIDAI's eKYC by OTP or by PID data. Status 2 on success: verified, with the Aadhaar address
     * (the app sends it back as uidaiaddrtype).
     */
    static JSONObject verify(String pan, String aadhar, String data, boolean biometric) throws Exception {
        JSONObject resident = resident(aadhar);
        if (resident == null) {
            return Backend.status(0, "Aadhaar number not found with UIDAI");
        }
        if (biometric ? !checkPid(data) : !checkOtp(aadhar, data)) {
            return Backend.status(0, biometric ? "Biometric authentication failed" : "Invalid OTP");
        }
        verified.put(pan.toUpperCase(), resident);
        return Backend.status(2, "Aadhaar verified").put("aadhardata", new JSONObject(resident.toString()));
    }

    /** The bridge SDK's result, as the app posts it, checked against the SDK server's record. */
    static JSONObject bridgeResult(JSONObject result) throws Exception {
        if (result.optInt("status") != 1) {
            return Backend.status(0, "Aadhaar eKYC failed: " + result.optString("message"));
        }
        JSONObject record = SdkServer.record(result.optString("uuid"));
        if (record == null || !record.optBoolean("success")) {
            return Backend.status(0, "No Aadhaar eKYC was done in this session");
        }
        if (!record.optString("aadhaar").equals(result.optString("aadhar"))
                || !record.optString("requestId").equals(result.optString("reqid"))
                || !record.optString("requestHash").equals(result.optString("reqhash"))
                || !record.optString("hash").equals(result.optString("resphash"))) {
            return Backend.status(0, "The Aadhaar eKYC result does not match the session");
        }
        JSONObject resident = resident(result.optString("aadhar"));
        if (resident == null) {
            return Backend.status(0, "Aadhaar number not found with UIDAI");
        }
        verified.put(result.optString("pan").toUpperCase(), resident);
        return Backend.status(2, "Aadhaar verified").put("aadhardata", new JSONObject(resident.toString()));
    }

    /**
     * The sub-AUA web flow: the app's post (data) gets a page asking for the OTP (sent now) or the
     * PID data; that page's post (txn with otp or pid) gets the eKYC reply, the flow's last page.
     */
    static Object webPage(Backend backend, Backend.Request request) throws Exception {
        if (request.params.containsKey("data")) {
            JSONObject req = new JSONObject(request.param("data"));
            JSONObject resident = resident(req.optString("aadhar"));
            if (resident == null) {
                return Backend.reply(Backend.status(0, "Aadhaar number not found with UIDAI"));
            }
            String txn = Backend.randomDigits(12);
            webRequests.put(txn, req);
            boolean bio = "BIO".equalsIgnoreCase(req.optString("otpbio"));
            return "<html><body><form method=\"post\" action=\"ProcessKycRequest\">"
                    + "<p>" + (bio ? "Give the fingerprint's PID data" : sendOtp(backend, resident)) + "</p>"
                    + "<input type=\"hidden\" name=\"txn\" value=\"" + txn + "\"/>"
                    + "<input name=\"" + (bio ? "pid" : "otp") + "\"/><input type=\"submit\" value=\"Verify\"/>"
                    + "</form></body></html>";
        }
        JSONObject req = webRequests.remove(request.param("txn"));
        if (req == null) {
            return Backend.reply(Backend.status(0, "The eKYC session has expired"));
        }
        boolean bio = request.params.containsKey("pid");
        return Backend.reply(verify(req.optString("pan"), req.optString("aadhar"), request.param(bio ? "pid" : "otp"), bio));
    }

    /** A UIDAI resident (uidai.json) by Aadhaar number, or null. */
    public static JSONObject resident(String aadhar) throws Exception {
        return find(Backend.data("uidai.json"), "aadhar", aadhar);
    }

    /** Sends a new OTP to the resident's mobile; returns the note the app shows. */
    public static String sendOtp(Backend backend, JSONObject resident) throws Exception {
        String otp = Backend.randomDigits(6);
        String phone = resident.getString("phone");
        otps.put(resident.getString("aadhar"), otp);
        backend.send(phone, "Your Aadhaar OTP is " + otp);
        return "OTP sent to the mobile number registered with Aadhaar (******" + phone.substring(phone.length() - 4) + ")";
    }

    /** Whether otp is the one last sent for the Aadhaar number; a good OTP is used up. */
    public static boolean checkOtp(String aadhar, String otp) {
        if (otp.isEmpty() || !otp.equals(otps.get(aadhar))) {
            return false;
        }
        otps.remove(aadhar);
        return true;
    }

    /** A good capture: the RD service's Resp has errCode 0 and the PID carries its Data. */
    public static boolean checkPid(String pid) {
        return pid.matches("(?s).*<Resp\\b[^>]*\\berrCode=\"0\".*") && pid.matches("(?s).*<Data\\b[^>]*>\\s*[^<\\s][^<]*</Data>.*");
    }

    private static JSONObject find(String data, String key, String value) throws Exception {
        JSONArray rows = new JSONArray(data);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
