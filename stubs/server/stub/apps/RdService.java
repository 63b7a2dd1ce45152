/*
 * Stand-in for the UIDAI RD service app of a fingerprint or iris device (another app on the
 * phone). install() puts it on Robolectric's device; capture() answers a capture request Intent
 * with the Intent the app would send back: PID_DATA computed from the request's PID_OPTIONS
 * (Resp errCode 0 and the captured Data when the finger or eye is on the device, errCode 700 when
 * the capture times out, 999 for options it cannot read); info() answers a device info request.
 * Both come back with RESULT_OK.
 */
package stub.apps;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

public class RdService {

    public static final String FINGER = "in.gov.uidai.rdservice.fp.CAPTURE";
    public static final String IRIS = "in.gov.uidai.rdservice.iris.CAPTURE";
    public static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    private static final String DEVICE = "<DeviceInfo dpId=\"STANDIN.RD\" rdsId=\"STANDIN.RD.001\" rdsVer=\"1.0\""
            + " mi=\"STANDIN-1\" mc=\"\" dc=\"00000000-0000-0000-0000-000000000001\"/>";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Installs the RD service app: an activity answering the capture and info actions. */
    public static void install(Application app) throws Exception {
        ComponentName component = new ComponentName("in.gov.uidai.rdservice.standin", "in.gov.uidai.rdservice.standin.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        for (String action : new String[]{FINGER, IRIS, INFO}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** The result of a capture request; placed tells whether a finger (or eye) is on the device. */
    public static Intent capture(Intent request, boolean placed) throws Exception {
        String resp;
        String data = "";
        Element opts;
        try {
            opts = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.getStringExtra("PID_OPTIONS").getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getElementsByTagName("Opts").item(0);
        } catch (Exception ex) {
            opts = null;
        }
        if (opts == null) {
            resp = "<Resp errCode=\"999\" errInfo=\"Invalid PidOptions\"/>";
        } else if (!placed) {
            resp = "<Resp errCode=\"700\" errInfo=\"Capture timed out after " + opts.getAttribute("timeout") + " ms\"/>";
        } else {
            byte[] capture = new byte[256];
            RANDOM.nextBytes(capture);
            resp = "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + opts.getAttribute("fCount")
                    + "\" fType=\"" + opts.getAttribute("fType") + "\" iCount=\"" + opts.getAttribute("iCount")
                    + "\" iType=\"" + opts.getAttribute("iType") + "\" pCount=\"0\" pType=\"0\" nmPoints=\"32\" qScore=\"80\"/>"
                    + DEVICE;
            data = "<Data type=\"" + (opts.getAttribute("format").equals("1") ? "P" : "X") + "\">"
                    + Base64.getEncoder().encodeToString(capture) + "</Data>";
        }
        return new Intent().putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData>" + resp + data + "</PidData>");
    }

    /** The result of a device info request: the service's interfaces and the device. */
    public static Intent info() {
        return new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"RD service stand-in\">"
                        + "<Interface id=\"CAPTURE\" path=\"" + FINGER + "\"/><Interface id=\"DEVICEINFO\" path=\"" + INFO + "\"/></RDService>")
                .putExtra("DEVICE_INFO", DEVICE);
    }
}
