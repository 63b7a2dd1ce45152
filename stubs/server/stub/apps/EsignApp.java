/*
 * Stand-in for the NSDL eSign app (action com.nsdl.egov.esign.rdservice.fp.CAPTURE): it takes the
 * e-sign request XML ("msg"), signs the document hash it names with the signer's key (made once per
 * run) and answers "signedResponse": the response XML with the key and the signature.
 */
package stub.apps;

import android.content.Intent;

import org.apache.commons.codec.binary.Hex;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import stub.backend.Esign;

public class EsignApp {

    private static KeyPair keyPair;

    /** The result Intent for the request Intent. */
    public static Intent answer(Intent request) throws Exception {
        String msg = String.valueOf(request.getStringExtra("msg"));
        String txn = Esign.attribute(msg, "txn");
        String hash = Esign.element(msg, "InputHash");
        String ts = Esign.now();
        if (txn == null || txn.isEmpty() || !hash.matches("[0-9a-fA-F]+")) {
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
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(Hex.decodeHex(hash));
        return new Intent().putExtra("signedResponse", "<EsignResp ver=\"2.1\" status=\"1\" ts=\"" + ts + "\" txn=\"" + txn
                + "\" resCode=\"" + Long.toHexString(System.nanoTime()) + "\"><UserX509Certificate>"
                + Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()) + "</UserX509Certificate>"
                + "<Signatures><DocSignature id=\"1\" sigHashAlgorithm=\"SHA256\">"
                + Base64.getEncoder().encodeToString(signature.sign()) + "</DocSignature></Signatures></EsignResp>");
    }
}
