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

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stub.backend.Backend;
import stub.backend.Kyc;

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
        JSONObject resident = Kyc.resident(aadhaar);
        if (resident == null) {
            return failure(session.put("aadhaar", aadhaar), "998", "Invalid Aadhaar number");
        }
        String txn = UUID.randomUUID().toString();
        session.put("aadhaar", aadhaar).put("txn", txn);
        Kyc.sendOtp(backend, resident);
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
                    if (Kyc.resident(aadhaar) == null) {
                        return failure(session, "998", "Invalid Aadhaar number");
                    }
                    if (!goodCapture(req.getString("pid-data"))) {
                        return failure(session, "300", "Biometric data did not match");
                    }
                } else {
                    session.put("mode", "OTP");
                    if (!session.has("txn") || !session.getString("txn").equals(req.optString("txn-id"))
                            || !Kyc.checkOtp(session.getString("aadhaar"), req.optString("otp"))) {
                        return failure(session, "400", "Invalid OTP value");
                    }
                }
                String aadhaar = session.getString("aadhaar");
                session.put("success", true).put("errorCode", "0")
                        .put("hash", DigestUtils.sha256Hex(session.getString("requestHash") + "|" + session.getString("uuid") + "|" + aadhaar + "|true"));
                if (api.equals("KYC")) {
                    session.put("resident", Kyc.resident(aadhaar));
                }
                return new JSONObject().put("success", true).put("uuid", session.getString("uuid")).put("aadhaarId", aadhaar)
                        .put("requestId", session.getString("requestId")).put("hash", session.getString("hash"))
                        .put("errorCode", "0");
            }
        };
    }

    /** PID data (Base64 of the RD service's XML) of a capture that worked, as the backend checks it. */
    private static boolean goodCapture(String pidData) {
        try {
            return Kyc.checkPid(new String(Base64.getMimeDecoder().decode(pidData), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException ex) {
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
}
