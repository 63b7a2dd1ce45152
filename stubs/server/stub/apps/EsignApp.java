/*
 * Stand-in for the NSDL eSign app (action com.nsdl.egov.esign.rdservice.fp.CAPTURE): it takes the
 * e-sign request XML ("msg"), signs the document hash it names with the signer's key (made once per
 * run) and answers "signedResponse": the response XML with the key and the signature.
 */
package stub.apps;

import android.content.Intent;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EsignApp {

    private static KeyPair keyPair;

    /** The result Intent for the request Intent. */
    public static Intent answer(Intent request) throws Exception {
        String msg = request.getStringExtra("msg");
        String txn = find(msg, "txn=\"([^\"]+)\"");
        String hash = find(msg, "<InputHash[^>]*>([0-9a-fA-F]+)</InputHash>");
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        if (txn == null || hash == null) {
            return new Intent().putExtra("signedResponse", "<EsignResp ver=\"2.1\" status=\"0\" ts=\"" + ts
                    + "\" errCode=\"ESP-901\" errMsg=\"Invalid e-sign request\"/>");
        }
        synchronized (EsignApp.class) {
            if (keyPair == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            }
        }
        byte[] digest = new byte[hash.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            digest[i] = (byte) Integer.parseInt(hash.substring(2 * i, 2 * i + 2), 16);
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(digest);
        return new Intent().putExtra("signedResponse", "<EsignResp ver=\"2.1\" status=\"1\" ts=\"" + ts + "\" txn=\"" + txn
                + "\" resCode=\"" + Long.toHexString(System.nanoTime()) + "\"><UserX509Certificate>"
                + Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()) + "</UserX509Certificate>"
                + "<Signatures><DocSignature id=\"1\" sigHashAlgorithm=\"SHA256\">"
                + Base64.getEncoder().encodeToString(signature.sign()) + "</DocSignature></Signatures></EsignResp>");
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
