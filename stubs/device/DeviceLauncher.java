import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;

import com.amazon.bueller.csapp.CSAppActivity;
import com.amazon.bueller.csapp.model.AccountInfo;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Constants;

import customerservice.CustomerServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the TV device: starts the customer-service server stand-in, points the app's
 * server setting at it, launches the activity the manifest marks as launcher from its launch
 * intent under Robolectric, and prints the Help screen's entries and what the loads brought.
 * An account is signed in when the run sets the system properties "amazon.account" and
 * "amazon.account.com.amazon.dcp.sso.token.device.deviceserialname" (its DSN).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

    private static final long LOAD_TIMEOUT_MS = 15000;

    @Test
    public void launch() throws Exception {
        CustomerServiceServer server = new CustomerServiceServer();
        String url = server.start();
        for (String realm : new String[] {Constants.REALM_US, Constants.REALM_DE, Constants.REALM_GB}) {
            System.setProperty("AppLocal." + Constants.CSAPP_SERVICE_KEY + realm, url);
        }
        System.out.println("Customer-service server stand-in at " + url);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        CSAppActivity help = (CSAppActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Help screen (" + launcher.getSimpleName() + "):");
        PreferenceScreen screen = help.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println("  " + screen.getPreference(i).getTitle());
        }

        CSAppSettings settings = CSAppSettings.getInstance();
        for (int waited = 0; !loaded(settings) && waited < LOAD_TIMEOUT_MS; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Loaded from the server:");
        System.out.println("  videos: " + (settings.getVideos() != null ? settings.getVideos().getVideos().size()
                : "failed=" + settings.isFailedFetchingVideos()));
        System.out.println("  FAQs: " + (settings.getFAQ() != null ? settings.getFAQ().getFaqs().size()
                : "failed=" + settings.isFailedFetchingFAQs()));
        System.out.println("  primary issues: " + (settings.getC2cIssueList() != null
                ? settings.getC2cIssueList().getPrimaryIssueList().size()
                : "failed=" + settings.isFailedFetchingIssues()));
        AccountInfo account = settings.getAccountInfo();
        if (settings.getDsn() == null) {
            System.out.println("  account: none signed in");
        } else if (account == null) {
            System.out.println("  account " + settings.getDsn() + ": not found");
        } else {
            System.out.println("  account " + account.getDsn() + ": mobile " + account.getMobilePhone()
                    + ", voice " + account.getVoicePhone());
        }
        server.stop();
    }

    private static boolean loaded(CSAppSettings settings) {
        return (settings.getVideos() != null || settings.isFailedFetchingVideos())
                && (settings.getFAQ() != null || settings.isFailedFetchingFAQs())
                && (settings.getC2cIssueList() != null || settings.isFailedFetchingIssues())
                && (settings.getDsn() == null || settings.getAccountInfo() != null);
    }
}
