// Stand-in for the phone: hosts the app in Robolectric for the README's start command.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.R;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone: Robolectric hosts the app, with the backend stand-in (ShuttleServer) at
 * the app's server_url. It launches the manifest's MAIN/LAUNCHER activity, lets each screen run
 * for 5 seconds and prints every screen that opens: its activity and the texts it shows.
 * Start: mvn -q test -Dtest=Phone
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShuttleServer server = new ShuttleServer("stubs/shuttle-data.txt");
        server.start(new URL(app.getString(R.string.server_url)).getPort());
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                System.out.println("== " + screen.getSimpleName() + " ==");
                print(activity.getWindow().getDecorView());
                intent = null;
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    // Permission requests open the system's screen, which names no component.
                    if (intent == null && started.getComponent() != null) {
                        intent = started;
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
