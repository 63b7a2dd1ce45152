/*
 * The start, not a test (README: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false):
 * starts the stand-ins on loopback, launches the manifest's launcher activity in Robolectric (the
 * app's host here) and prints what its screen shows.
 */
package stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Stand-ins on " + Backend.SERVER + ". " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    /** One line for each visible view that shows text or can be pressed. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String type = view.getClass().getSimpleName().replace("AppCompat", "");
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  " + type + id + ": \"" + text.getText() + "\"" + hint);
        } else if (view instanceof Spinner) {
            System.out.println("  Spinner" + id + ": \"" + ((Spinner) view).getSelectedItem() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.isClickable()) {
            System.out.println("  " + type + id);
        }
    }
}
