/*
 * Tests two broadcast receivers under Robolectric. One is the LifeLog alarm. When it fires, it
 * schedules its own next run at least a day ahead and re-arms each widget's update alarm and each
 * active digest's daily alarm. The other is the install-referrer receiver, which stores the
 * referrer's campaign under the "extension_id" preference that the first-time setup later reads
 * and clears. sendReferrer runs the main looper after each broadcast so the receiver has finished
 * before any preference is read. alarmsFor filters the shadow AlarmManager's alarms by the target
 * class name and an optional int extra.
 */
package daltador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import activities.AppController;
import activities.MainActivity;
import activities.SignIn;
import backend.Data;
import model.Digest;
import model.DigestData;
import support.JobTest;
import widget.WidgetReceiver;
import widget.WidgetTest;

/**
 * The daily LifeLog alarm that re-arms every alarm, and the install referrer that
 * leads the first-time setup to an extension's sections.
 */
public class ReceiversTest extends JobTest {

    @Test
    public void lifeLogAlarmReArmsItselfEveryDigestAndEveryWidget() {
        signedInUser("ann@example.com", "secret1");
        int widgetId = WidgetTest.configureTrending();
        Digest digest = new Digest();
        digest.setDigestId(7);
        digest.setActive(true);
        digest.setHourOfUpdate(8);
        DigestData digests = AppController.loadDigestData(context());
        digests.getDigests().add(digest);
        AppController.saveDigestData(digests, context(), true);
        // Cancels every alarm that setup has already scheduled, so any alarm found afterwards was
        // set by the LifeLog broadcast alone.
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }

        // Read before the broadcast, so the trigger check holds however long the receiver takes: a
        // time set from any later clock reading plus one day is still at least before plus one
        // day.
        long before = System.currentTimeMillis();
        context().sendBroadcast(new Intent(context(), AlarmReceiverLifeLog.class));
        // Runs the main looper so the receiver's scheduling is done before the shadow alarms are
        // read.
        WidgetTest.idleMain(0);

        // A null extra counts every alarm aimed at AlarmReceiverLifeLog; exactly one shows the
        // receiver replaces its own alarm rather than adding a second.
        List<ShadowAlarmManager.ScheduledAlarm> lifeLog = alarmsFor(AlarmReceiverLifeLog.class.getName(), null, 0);
        assertEquals(1, lifeLog.size());
        assertTrue(lifeLog.get(0).getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, WidgetTest.widgetAlarm(widgetId, "update").getIntervalMs());
        // Matched by class name and by digest_id 7, the digest added above; an alarm without that
        // extra reads as -1 and never matches.
        List<ShadowAlarmManager.ScheduledAlarm> digestAlarm = alarmsFor("almelio.DigestReceiver", "digest_id", 7);
        assertEquals(1, digestAlarm.size());
        assertEquals(AlarmManager.INTERVAL_DAY, digestAlarm.get(0).getIntervalMs());
    }

    @Test
    public void installReferrerCampaignMakesFirstSetupPostExtensionData() {
        // Only the utm_campaign value becomes the extension id; utm_source is left out.
        sendReferrer("utm_source=chrome&utm_campaign=culture-ext");
        assertEquals("culture-ext", extensionId());

        context().getSharedPreferences("WelcomeSlides", 0).edit().putBoolean("isShown", true).commit();
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e7d41a836");
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        signIn.findViewById(R.id.continue_as_guest).performClick();
        // Ends once the id reads as "", meaning the first-time setup consumed the campaign;
        // extensionId gives "" both for a removed key and for an empty value.
        waitFor("the first-time setup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(extensionId());
            }
        });
        // Server data is read under the server's monitor, as every server access in these tests
        // is.
        synchronized (server) {
            Data.Account guest = server.data.accounts.values().iterator().next();
            assertTrue(guest.isFtsDone());
            // The guest's sections must include this section id, which shows the setup posted the
            // extension's data.
            assertTrue(guest.getSections().toString().contains("50000000-0000-0000-0000-000000000105"));
        }
        // Takes the MainActivity that sign-in started, then waits until the dashboard shows the
        // extension's section.
        final MainActivity main = next(signIn, MainActivity.class);
        waitFor("the dashboard with the extension's section", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, "Culture");
            }
        });
    }

    @Test
    public void referrerWithoutCampaignClearsExtensionAndBareTokenIsSkipped() {
        // With a repeated campaign the last one wins, here "other". The bare utm_medium token
        // without '=' is skipped and does not break the parse.
        sendReferrer("utm_campaign=culture-ext&utm_medium&utm_campaign=other");
        assertEquals("other", extensionId());
        // A referrer with no campaign removes the key. The read below uses a null default because
        // extensionId could not tell a removed key from an empty value.
        sendReferrer("utm_source=chrome");
        assertNull(PreferenceManager.getDefaultSharedPreferences(context()).getString("extension_id", null));
    }

    /** The broadcast that the store sends after an install. */
    private static void sendReferrer(String referrer) {
        // The store's install-referrer action; setPackage limits delivery to this app.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(context().getPackageName());
        intent.putExtra("referrer", referrer);
        context().sendBroadcast(intent);
        WidgetTest.idleMain(0);
    }

    private static String extensionId() {
        // Answers "" when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context()).getString("extension_id", "");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms for the receiver, with the given int extra when extra is not null. */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(String receiver, String extra, int value) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The shadow of the PendingIntent gives back the Intent the app scheduled, so the
            // receiver class and extras can be checked.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // With a non-null extra, an alarm lacking it reads -1, so it matches only when value
            // is -1.
            if (intent.getComponent().getClassName().equals(receiver)
                    && (extra == null || intent.getIntExtra(extra, -1) == value)) {
                found.add(alarm);
            }
        }
        return found;
    }
}
