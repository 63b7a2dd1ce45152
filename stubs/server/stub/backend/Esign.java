/*
 * Stand-in backend: the review and the e-sign steps, with the e-sign service providers (ESPs) a
 * real backend sends its clients to.
 *   135 the whole application as stored; 204 the application's PDF (a commodity PDF too when a
 *   commodity segment was chosen), made with PDFBox from the stored data and served at
 *   ekyc/pdf/<file>; 207 send for approval (for the RMs esign.json names); 136 the Aadhaar number
 *   checked with the UIDAI residents (uidai.json); 137 e-sign (the OTP of 109 or the capture
 *   checked as Kyc checks them), answered with the ESP's page; 142 physical sign.
 *   webapi/ESignPage: the ESP's page: the OTP to the resident's mobile unless 137 checked one, then
 *   the signed document as the JSON the app reads. webapi/ESignerWeb: the NSDL request (its page, or the request XML for
 *   the NSDL eSign app). webapi/EsignSDKResponse: the app's signed response, checked against the
 *   request's document hash.
 * A signed PDF is the stored PDF with the signature's mark on its last page. Settings: esign.json.
 */
package stub.backend;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Esign {

    /** Open signing transactions by id: pan, aadhar, vendor, segments, verified, hash. */
    private static final Map<String, JSONObject> TXNS = new ConcurrentHashMap<String, JSONObject>();
    /** The PDFs made, by file name. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    private static final String[][] PDF_LINES = {
            {"Name", "name"}, {"PAN", "panno"}, {"Aadhaar", "aadharno"}, {"Date of birth", "birthdate"},
            {"Gender", "gender"}, {"Marital status", "maritalstatus"}, {"Father", "father"}, {"Mother", "mothersname"},
            {"E-mail", "emailid"}, {"Mobile", "mobile"}, {"Correspondence address", "corraddress"},
            {"Permanent address", "permaddress"}, {"Segments", "segmentnames"}, {"Nominee", "nname"},
            {"Guardian", "gname"}, {"DP", "dpname"}, {"BO id", "boclientid"}, {"Bank", "pbankname"},
            {"Account number", "pbankactno"}, {"IFSC", "pifsc"}, {"Additional bank", "abankname"}};

    static void register(final Backend backend) {
        backend.codes.put(135, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject state = state(app);
                JSONObject review = review(app).put("status", 1).put("message", "")
                        .put("aadharavailable", app.aadhar.isEmpty() ? 0 : 1)
                        .put("formcomplete", complete(app) ? 1 : 0)
                        .put("pdfurl", pdfUrls(backend, app, true))
                        .put("esignurl", Backend.SERVER + "webapi/ESignPage?pan=" + app.pan);
                if (list(settings().getJSONArray("approval")).contains(request.json.optString("roid"))) {
                    review.put("approval", 1).put("approvalstatus", state.optInt("approvalstatus", 0));
                } else {
                    review.put("approval", 2).put("approvalstatus", 1);
                }
                return Backend.reply(review);
            }
        });
        backend.codes.put(204, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                JSONObject signed = state(app).getJSONObject("signed");
                int formComplete = complete(app) ? 1 : signed.has("C") ? 2 : 0;
                return Backend.reply(Backend.status(1, "").put("pdfurl", pdfUrls(backend, app, true))
                        .put("formcomplete", formComplete).put("physicalsign", 1)
                        .put("consent", settings().getString("consent"))
                        .put("nsdlesignapp", settings().getInt("nsdlesignapp"))
                        .put("name", review(app).getString("name").replace('|', ' ').trim())
                        .put("mobile", app.mobile).put("aadhar", app.aadhar));
            }
        });
        backend.codes.put(207, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                state(app).put("approvalstatus", request.json.getInt("approvalstatus"));
                app.formComplete = 2;
                return Backend.reply(Backend.status(1, "Application sent for approval"));
            }
        });
        backend.codes.put(136, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                String aadhar = request.json.optString("aadhar");
                String refusal = refusal(app, aadhar);
                return Backend.reply(refusal != null ? Backend.status(0, refusal)
                        : Backend.status(1, "Aadhaar number verified for " + Kyc.resident(aadhar).getString("name")));
            }
        });
        backend.codes.put(137, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                String aadhar = request.json.optString("aadhar");
                String refusal = refusal(app, aadhar);
                List<String> pending = pending(backend, app);
                if (refusal == null && pending.isEmpty()) {
                    refusal = "The form is already signed";
                }
                String data = request.json.optString("aadhardata");
                boolean verified = request.json.optInt("isbiometric") == 1 ? Kyc.checkPid(data) : Kyc.checkOtp(aadhar, data);
                if (refusal == null && !data.isEmpty() && !verified) {
                    refusal = request.json.optInt("isbiometric") == 1 ? "Biometric authentication failed" : "Invalid OTP";
                }
                if (refusal != null) {
                    return Backend.reply(Backend.status(0, refusal));
                }
                // the ESP signs the commodity form first, as the app asks for it first
                String txn = transaction(app, aadhar, "eMudhra", pending.subList(pending.size() - 1, pending.size()));
                TXNS.get(txn).put("verified", verified);
                return Backend.reply(Backend.status(1, "Complete the e-sign on the e-sign page")
                        .put("esignrequrl", Backend.SERVER + "webapi/ESignPage?txn=" + txn));
            }
        });
        backend.codes.put(142, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                Store.Application app = FormData.application(backend, request);
                pdfUrls(backend, app, false);
                state(app).put("physical", 1);
                app.formComplete = 1;
                return Backend.reply(Backend.status(1, ""));
            }
        });
        backend.paths.put("webapi/ESignPage", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String txn = request.param("txn");
                if (txn.isEmpty()) {
                    // the sign page of a whole application (the review's e-sign link)
                    Store.Application app = backend.store.byPan(request.param("pan"));
                    if (app == null || refusal(app, app.aadhar) != null || pending(backend, app).isEmpty()) {
                        return Backend.reply(Backend.status(0, app == null ? "No application" : "The form cannot be e-signed"));
                    }
                    txn = transaction(app, app.aadhar, "eSign", pending(backend, app));
                }
                JSONObject t = TXNS.get(txn);
                if (t == null) {
                    return Backend.reply(Backend.status(0, "The e-sign request has expired"));
                }
                if (request.params.containsKey("sign")) {
                    TXNS.remove(txn);
                    if (!t.optBoolean("verified") && !Kyc.checkOtp(t.getString("aadhar"), request.param("otp"))) {
                        return Backend.reply(Backend.status(0, "Invalid OTP"));
                    }
                    return signAll(backend, t);
                }
                return page(backend, txn, t);
            }
        });
        backend.paths.put("webapi/ESignerWeb", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                boolean nsdlApp = !request.param("nsdlesignapp").isEmpty() && !request.param("nsdlesignapp").equals("0");
                Store.Application application = backend.store.byPan(request.param("pan"));
                String aadhar = request.param("aadhar");
                String refusal = application == null ? "No application for this PAN"
                        : !request.param("consentyn").equals("1") ? "Consent is required" : refusal(application, aadhar);
                List<String> pending = application == null ? new ArrayList<String>() : pending(backend, application);
                String segment = request.param("segment").equals("C") && pending.contains("C") ? "C" : "E";
                if (refusal == null && !pending.contains(segment)) {
                    refusal = "The form is already signed";
                }
                if (refusal != null) {
                    return nsdlApp ? Backend.status(0, refusal).put("reqType", 2) : Backend.reply(Backend.status(0, refusal));
                }
                List<String> segments = new ArrayList<String>();
                segments.add(segment);
                String txn = transaction(application, aadhar, "NSDL", segments);
                if (!nsdlApp) {
                    return page(backend, txn, TXNS.get(txn));
                }
                JSONObject t = TXNS.get(txn);
                t.put("hash", DigestUtils.sha256Hex(FILES.get(file(application, segment))));
                // The request XML built here carries no XML signature, unlike an eSign 2.1
                // request, which the ASP must sign before the ESP accepts it.
                String xml = "<Esign ver=\"2.1\" sc=\"Y\" ts=\"" + now() + "\" txn=\"" + txn + "\" ekycIdType=\"A\" aspId=\""
                        + settings().getString("aspid") + "\" AuthMode=\"" + (request.param("isotp").equals("1") ? 1 : 2)
                        + "\" responseUrl=\"" + Backend.SERVER + "webapi/EsignSDKResponse\"><Docs><InputHash id=\"1\""
                        + " hashAlgorithm=\"SHA256\" docInfo=\"" + file(application, segment) + "\">" + t.getString("hash")
                        + "</InputHash></Docs></Esign>";
                return Backend.status(1, "").put("reqType", 1).put("error", "").put("pdfString", xml);
            }
        });
        backend.paths.put("webapi/EsignSDKResponse", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                String msg = request.param("msg");
                JSONObject t = TXNS.get(attribute(msg, "txn"));
                if (!"1".equals(attribute(msg, "status"))) {
                    String error = attribute(msg, "errMsg");
                    return Backend.status(0, error == null ? "e-sign failed" : error);
                }
                if (t == null || !t.getString("pan").equalsIgnoreCase(request.param("pan"))) {
                    return Backend.status(0, "No e-sign request for this response");
                }
                // This stub reads UserX509Certificate as a bare X.509 public key and DocSignature
                // as a raw SHA256withRSA signature over the hash. That is unlike an eSign 2.1
                // response, where UserX509Certificate holds the signer's certificate and
                // DocSignature is by default a PKCS#7 signature.
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(element(msg, "UserX509Certificate")))));
                signature.update(Hex.decodeHex(t.getString("hash")));
                if (!signature.verify(Base64.getDecoder().decode(element(msg, "DocSignature")))) {
                    return Backend.status(0, "The signature does not match the document");
                }
                TXNS.remove(attribute(msg, "txn"));
                return signAll(backend, t).getJSONObject(0);
            }
        });
    }

    /** What this area keeps for an application: approval, PDFs made and signed, physical sign. */
    static JSONObject state(Store.Application app) throws Exception {
        JSONObject state = app.forms.get("esign");
        if (state == null) {
            state = new JSONObject().put("signed", new JSONObject());
            app.forms.put("esign", state);
        }
        return state;
    }

    private static JSONObject settings() throws Exception {
        return new JSONObject(Backend.data("esign.json"));
    }

    /** Why this Aadhaar number cannot sign this application, or null. */
    private static String refusal(Store.Application app, String aadhar) throws Exception {
        if (Kyc.resident(aadhar) == null) {
            return "Aadhaar number is not registered with UIDAI";
        }
        if (!app.aadhar.isEmpty() && !app.aadhar.equals(aadhar)) {
            return "Aadhaar number does not match the applicant's KYC";
        }
        return null;
    }

    private static boolean complete(Store.Application app) throws Exception {
        JSONObject state = state(app);
        return state.has("physical") || (state.has("pdf") && state.getJSONObject("signed").length() == state.getJSONArray("pdf").length());
    }

    /** The segments still to sign, the equity (E) form first. */
    private static List<String> pending(Backend backend, Store.Application app) throws Exception {
        pdfUrls(backend, app, false);
        List<String> pending = new ArrayList<String>();
        for (String segment : list(state(app).getJSONArray("pdf"))) {
            if (!state(app).getJSONObject("signed").has(segment) && !state(app).has("physical")) {
                pending.add(segment);
            }
        }
        return pending;
    }

    private static List<String> list(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static String file(Store.Application app, String segment) {
        return app.pan.toUpperCase() + "_" + segment + ".pdf";
    }

    /**
     * Makes the application's PDFs from what is stored (anew if remake, until one is signed) and
     * answers their URLs, the equity form first and each signed one in its signed version.
     */
    static String pdfUrls(Backend backend, Store.Application app, boolean remake) throws Exception {
        JSONObject state = state(app);
        JSONObject signed = state.getJSONObject("signed");
        if (!state.has("pdf") || (remake && signed.length() == 0 && !state.has("physical"))) {
            JSONObject review = review(app);
            List<String> segments = new ArrayList<String>();
            segments.add("E");
            if (review.getString("segmentnames").toUpperCase().matches(".*(COMM|MCX|NCDEX).*")) {
                segments.add("C");
            }
            for (String segment : segments) {
                serve(backend, file(app, segment), form(review, segment.equals("C")));
            }
            state.put("pdf", new JSONArray(segments));
        }
        StringBuilder urls = new StringBuilder();
        for (String segment : list(state.getJSONArray("pdf"))) {
            urls.append(urls.length() > 0 ? "," : "").append(pdfUrl(signed.optString(segment, file(app, segment))));
        }
        return urls.toString();
    }

    static String pdfUrl(String name) {
        return Backend.SERVER + "ekyc/pdf/" + name;
    }

    /** Serves the PDF at ekyc/pdf/<name>. */
    static void serve(Backend backend, final String name, byte[] pdf) {
        FILES.put(name, pdf);
        backend.paths.put("ekyc/pdf/" + name, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) {
                return FILES.get(name);
            }
        });
    }

    private static String transaction(Store.Application app, String aadhar, String vendor, List<String> segments) throws Exception {
        String txn = "TXN" + Backend.randomDigits(12);
        TXNS.put(txn, new JSONObject().put("pan", app.pan).put("aadhar", aadhar).put("vendor", vendor)
                .put("segments", new JSONArray(segments)));
        return txn;
    }

    /** The ESP's page: asks for the OTP it sends to the resident's mobile (unless 137 checked one) and signs. */
    private static String page(Backend backend, String txn, JSONObject t) throws Exception {
        String otp = "";
        if (!t.optBoolean("verified")) {
            otp = "<p>" + Kyc.sendOtp(backend, Kyc.resident(t.getString("aadhar"))) + "</p><input name=\"otp\"/>";
        }
        return "<html><body><h3>" + t.getString("vendor") + " Aadhaar e-sign</h3><p>Documents: " + list(t.getJSONArray("segments"))
                + " of PAN " + t.getString("pan") + ", Aadhaar XXXXXXXX" + t.getString("aadhar").substring(8) + "</p>"
                + "<form method=\"post\" action=\"" + Backend.SERVER + "webapi/ESignPage\"><input type=\"hidden\" name=\"txn\" value=\""
                + txn + "\"/>" + otp + "<input type=\"submit\" name=\"sign\" value=\"Sign\"/></form></body></html>";
    }

    /** Signs the transaction's documents; the reply names the last one signed. */
    private static JSONArray signAll(Backend backend, JSONObject t) throws Exception {
        Store.Application app = backend.store.byPan(t.getString("pan"));
        JSONObject resident = Kyc.resident(t.getString("aadhar"));
        JSONObject signed = state(app).getJSONObject("signed");
        String segment = "";
        String url = "";
        for (String s : list(t.getJSONArray("segments"))) {
            segment = s;
            PDDocument document = Loader.loadPDF(FILES.get(file(app, segment)));
            PDPage page = document.getPage(document.getNumberOfPages() - 1);
            PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true);
            text(content, 10, 40, "Signed by " + resident.getString("name") + " with Aadhaar XXXXXXXX"
                    + t.getString("aadhar").substring(8) + " (" + t.getString("vendor") + " e-sign) on " + now());
            content.close();
            String name = file(app, segment).replace(".pdf", "_signed.pdf");
            serve(backend, name, save(document));
            signed.put(segment, name);
            url = pdfUrl(name);
        }
        if (complete(app)) {
            app.formComplete = 1;
        }
        return Backend.reply(Backend.status(1, "").put("pdfurl", url).put("segment", segment));
    }

    /** The account opening form: the stored data, one line an item. */
    private static byte[] form(JSONObject review, boolean commodity) throws Exception {
        String[] lines = new String[PDF_LINES.length];
        for (int i = 0; i < lines.length; i++) {
            String value = review.optString(PDF_LINES[i][1]);
            value = PDF_LINES[i][1].endsWith("address") ? value.split("\\|").length > 3 ? value.replaceAll("\\|+", ", ") : "" : value.replace('|', ' ');
            lines[i] = PDF_LINES[i][0] + ": " + value.trim();
        }
        return pdf("Account Opening Form - " + (commodity ? "Commodity" : "Non Commodity"), lines);
    }

    /** A one-page PDF: the title, then the lines. */
    static byte[] pdf(String title, String... lines) throws Exception {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        PDPageContentStream content = new PDPageContentStream(document, page);
        text(content, 14, 800, title);
        float y = 770;
        for (String line : lines) {
            text(content, 11, y, line);
            y -= 18;
        }
        content.close();
        return save(document);
    }

    private static PDType1Font font;

    private static synchronized void text(PDPageContentStream content, float size, float y, String text) throws Exception {
        if (font == null) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        }
        content.beginText();
        content.setFont(font, size);
        content.newLineAtOffset(40, y);
        content.showText(text.replaceAll("[^\\x20-\\x7E]", "?"));
        content.endText();
    }

    private static byte[] save(PDDocument document) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    /** The review's keys, from the fields each form saved. */
    static JSONObject review(Store.Application app) throws Exception {
        JSONObject pd = FormData.saved(app, 1);
        JSONObject ca = FormData.saved(app, 2);
        JSONObject pa = FormData.saved(app, 3);
        JSONObject tp = FormData.saved(app, 4);
        JSONObject dp = FormData.saved(app, 7);
        JSONObject pb = FormData.saved(app, 8);
        JSONObject ab = FormData.saved(app, 9);
        JSONObject br = FormData.saved(app, 13);
        JSONObject rd = FormData.saved(app, 10);
        JSONObject review = new JSONObject()
                .put("name", name(pd.optString("name", app.name))).put("father", name(pd.optString("father")))
                .put("mothersname", name(pd.optString("mothername"))).put("mothersmaidenname", "")
                .put("gender", pd.optString("gender")).put("maritalstatus", pd.optString("maritalstatus"))
                .put("emailid", pd.optString("email", app.email)).put("mobile", pd.optString("mobile", app.mobile))
                .put("birthdate", app.dob).put("panno", app.pan)
                .put("aadharno", app.aadhar.length() == 12 ? "XXXXXXXX" + app.aadhar.substring(8) : "")
                .put("birthcity", pa.optString("birthplace")).put("birthcountry", pa.optString("birthcountry"))
                .put("corraddress", ca.optString("corraddr")).put("restype", choice(ca.optInt("resownershiptype"), "", "OWNED", "RENTED"))
                .put("resphone", ca.optString("phoneres")).put("officephone", ca.optString("phoneoff"))
                .put("permaddress", pa.optString("permaddr"))
                .put("segmentnames", tp.optString("segmentnames")).put("branchcity", app.city)
                .put("paymentmode", choice(br.optInt("payment_mode"), "", "CHEQUE", "ONLINE")).put("investamt", br.optString("margin"))
                .put("cheque", br.optString("bank_det"))
                .put("dpname", dp.optString("dpname")).put("boclientid", dp.optString("dpid") + dp.optString("dpbenid"))
                .put("pifsc", pb.optString("ifsc")).put("pmicr", pb.optString("micr"))
                .put("pbankname", pb.optString("bankname")).put("pbankaddress", pb.optString("bankbranchaddr"))
                .put("pbankacctype", pb.optString("acctype")).put("pbankactno", pb.optString("accnumber"))
                .put("aifsc", ab.optString("ifsc")).put("amicr", ab.optString("micr"))
                .put("abankname", ab.optString("bankname")).put("abankactno", ab.optString("accnumber"))
                .put("occupation", DataForms.listed("occupation", rd.optInt("occupation")))
                .put("annualincome", DataForms.listed("income", rd.optInt("income")))
                .put("yearsofexperience", rd.optString("trdexp")).put("pepstatus", DataForms.listed("pep", rd.optInt("pepstatus")))
                .put("action", choice(rd.optInt("action"), "", "YES", "NO")).put("actiontext", rd.optString("actiondet"))
                // form 10 asks for no occupation or PEP details
                .put("occupdet", "").put("pepdetails", "");
        for (String[] person : new String[][]{{"n", "5"}, {"g", "6"}}) {
            JSONArray data = FormData.saved(app, Integer.parseInt(person[1])).optJSONArray("data");
            JSONObject first = data == null || data.length() == 0 ? new JSONObject() : data.getJSONObject(0);
            review.put(person[0] + "name", name(first.optString("name"))).put(person[0] + "birthdate", first.optString("dob"))
                    .put(person[0] + "pan", first.optString("pan")).put(person[0] + "dajingrelation", first.optString("relation"))
                    .put(person[0] + "addrress", first.optString("commaddr"));
        }
        return review;
    }

    /** "Mr~RAVI~~SHARMA" as the review shows names: the parts that are there, joined by "|". */
    private static String name(String name) {
        return name.replaceAll("[~|]+", "|").replaceAll("^\\||\\|$", "");
    }

    /** The word a form's choice (1, 2, ...) stands for. */
    private static String choice(int index, String... words) {
        return index >= 0 && index < words.length ? words[index] : "";
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    public static String attribute(String xml, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
