/*
 * Stand-in for the server of the bundled Aadhaar SDK (com.lantelio.aadhaarbridge), served by the
 * backend stand-in at <ekyc.server>sdk/ (the URL the native library stand-in gives the SDK):
 *   api/_androidsdk    opens a session for a client's request (KYC or AUTH)
 *   api/_androidotp    sends a random OTP to the resident's mobile (readable at the outbox)
 *   api/_androidkyc    verifies the OTP, or the RD service's PID data, of a KYC session
 *   api/_androidauth   the same for an AUTH session
 * Residents are those of stubs/data/uidai.json. record(uuid) tells what a session ended with, so
 * the app's backend can check a result the SDK handed to the app.
 */
package stub.sdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import stub.backend.Backend;

public class SdkServer {

    private static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<String, JSONObject>();

    public static void register(final Backend backend) {
        backend.paths.put("sdk/api/_androidsdk", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return initSession(request.json);
            }
        });
        backend.paths.put("sdk/api/_androidotp", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                return generateOtp(backend, request.json);
            }
        });
        backend.paths.put("sdk/api/_androidkyc", verify("KYC"));
        backend.paths.put("sdk/api/_androidauth", verify("AUTH"));
    }

    /** What the session ended with: aadhaar, success, requestId, hash, errorCode, api, mode, and for a KYC the resident; null for an unknown uuid. */
    public static JSONObject record(String uuid) throws Exception {
        JSONObject session = uuid == null ? null : SESSIONS.get(uuid);
        if (session == null) {
            return null;
        }
        JSONObject record = new JSONObject(session.toString());
        record.remove("otp");
        record.remove("txn");
        return record;
    }

    private static JSONObject initSession(JSONObject req) throws Exception {
        for (String key : new String[]{"saCode", "requestId", "timeStamp", "hash", "api"}) {
            if (req == null || req.optString(key).isEmpty()) {
                return new JSONObject().put("success", false).put("errorCode", "S-102").put("errorMsg", "Parameter missing: " + key);
            }
        }
        String api = req.getString("api");
        if (!req.getString("hash").matches("[0-9a-fA-F]{64}") || !(api.equals("KYC") || api.equals("AUTH"))) {
            return new JSONObject().put("success", false).put("errorCode", "S-103").put("errorMsg", "Invalid hash or api");
        }
        String uuid = UUID.randomUUID().toString();
        SESSIONS.put(uuid, new JSONObject().put("uuid", uuid).put("saCode", req.getString("saCode")).put("api", api)
                .put("requestId", req.getString("requestId")).put("requestHash", req.getString("hash"))
                .put("success", false).put("errorCode", ""));
        return new JSONObject().put("success", true).put("uuid", uuid);
    }

    private static JSONObject generateOtp(Backend backend, JSONObject req) throws Exception {
        JSONObject session = SESSIONS.get(req.optString("uuid"));
        if (session == null) {
            return unknownSession(req);
        }
        String aadhaar = req.optString("aadhaar-id");
        JSONObject resident = resident(aadhaar);
        if (resident == null) {
            return failure(session.put("aadhaar", aadhaar), "998", "Invalid Aadhaar number");
        }
        String otp = Backend.randomDigits(6);
        String txn = UUID.randomUUID().toString();
        session.put("aadhaar", aadhaar).put("otp", otp).put("txn", txn);
        backend.send(resident.getString("phone"), "Your Aadhaar OTP is " + otp
                + ". It verifies Aadhaar XXXXXXXX" + aadhaar.substring(8) + " for " + session.getString("saCode") + ".");
        return new JSONObject().put("success", true).put("txn-id", txn).put("uuid", session.getString("uuid"))
                .put("requestId", session.getString("requestId"));
    }

    /** The OTP form (uuid, txn-id, otp) or the biometric form (uuid, aadhaar-id, pid-data). */
    private static Backend.Handler verify(final String api) {
        return new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                JSONObject req = request.json;
                JSONObject session = SESSIONS.get(req.optString("uuid"));
                if (session == null) {
                    return unknownSession(req);
                }
                if (!session.getString("api").equals(api)) {
                    return failure(session, "S-104", "The session is not for " + api);
                }
                if (req.has("pid-data")) {
                    String aadhaar = req.optString("aadhaar-id");
                    session.put("aadhaar", aadhaar).put("mode", "BIO");
                    if (resident(aadhaar) == null) {
                        return failure(session, "998", "Invalid Aadhaar number");
                    }
                    if (!goodCapture(req.getString("pid-data"))) {
                        return failure(session, "300", "Biometric data did not match");
                    }
                } else {
                    session.put("mode", "OTP");
                    if (!session.has("otp") || !session.getString("txn").equals(req.optString("txn-id"))
                            || !session.getString("otp").equals(req.optString("otp"))) {
                        return failure(session, "400", "Invalid OTP value");
                    }
                    session.remove("otp");
                }
                String aadhaar = session.getString("aadhaar");
                session.put("success", true).put("errorCode", "0")
                        .put("hash", sha256(session.getString("requestHash") + "|" + session.getString("uuid") + "|" + aadhaar + "|true"));
                if (api.equals("KYC")) {
                    session.put("resident", resident(aadhaar));
                }
                return new JSONObject().put("success", true).put("uuid", session.getString("uuid")).put("aadhaarId", aadhaar)
                        .put("requestId", session.getString("requestId")).put("hash", session.getString("hash"))
                        .put("errorCode", "0");
            }
        };
    }

    /** PID data (Base64 of the RD service's XML) of a capture that worked: Resp errCode 0 and some Data. */
    private static boolean goodCapture(String pidData) {
        try {
            byte[] xml = Base64.getMimeDecoder().decode(pidData);
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml)).getDocumentElement();
            Element resp = (Element) root.getElementsByTagName("Resp").item(0);
            Element data = (Element) root.getElementsByTagName("Data").item(0);
            return resp != null && "0".equals(resp.getAttribute("errCode")) && data != null
                    && !data.getTextContent().trim().isEmpty();
        } catch (Exception ex) {
            return false;
        }
    }

    private static JSONObject failure(JSONObject session, String code, String message) throws Exception {
        session.put("success", false).put("errorCode", code);
        return new JSONObject().put("success", false).put("errorCode", code).put("errorMsg", message)
                .put("uuid", session.getString("uuid")).put("aadhaarId", session.optString("aadhaar"))
                .put("requestId", session.getString("requestId"));
    }

    private static JSONObject unknownSession(JSONObject req) throws Exception {
        return new JSONObject().put("success", false).put("errorCode", "S-101").put("errorMsg", "Unknown session")
                .put("uuid", req.optString("uuid"));
    }

    private static JSONObject resident(String aadhaar) throws Exception {
        JSONArray residents = new JSONArray(Backend.data("uidai.json"));
        for (int i = 0; i < residents.length(); i++) {
            if (residents.getJSONObject(i).getString("aadhar").equals(aadhaar)) {
                return residents.getJSONObject(i);
            }
        }
        return null;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
