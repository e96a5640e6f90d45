package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.newstab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import activities.MainActivity;
import activities.SignIn;
import backend.BackendServer;
import backend.Data;

/**
 * Base of the job tests: the backend stand-in runs on this machine and the app's endpoint
 * settings point at it; each test starts with a fresh server state and fresh static app state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {

    protected static final BackendServer server = Backend.get();

    /** Classes whose static state outlives a test in this JVM. */
    private static final String[] STATEFUL = {
            "activities.AppController", "com.google.firebase.database.DatabaseReference",
            "com.facebook.AccessToken", "dashboard.SectionsPagerAdapter", "dashboard.PagerSlidingTabStrip",
            "dashboard.FeedFragmentMaterial"};

    @Before
    public void resetServer() {
        server.reset();
        // Each Robolectric sandbox (e.g. another graphics mode) starts its own server; the app
        // follows the one of the running test.
        System.setProperty("newstab.endpoint", server.getUrl());
        System.setProperty("newstab.feedback_endpoint", server.getUrl());
    }

    @After
    public void resetStaticState() throws Exception {
        // The app takes in the answers still on their way, so that none lands in the next test.
        quiet();
        for (String name : STATEFUL) {
            reset(Class.forName(name), null);
        }
        reset(FirebaseAuth.class, FirebaseAuth.getInstance());
    }

    /** Puts static fields (or the instance's fields) back to their first values. */
    private static void reset(Class<?> type, Object instance) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            boolean isStatic = Modifier.isStatic(field.getModifiers());
            if (isStatic == (instance != null) || field.getName().equals("mInstance")) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(instance);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (Modifier.isFinal(field.getModifiers())) {
                continue;
            } else if (field.getType() == boolean.class) {
                field.setBoolean(instance, false);
            } else if (field.getType() == int.class || field.getType() == long.class) {
                field.set(instance, field.getType() == int.class ? (Object) 0 : (Object) 0L);
            } else if (field.getType() == String.class) {
                field.set(instance, type.getSimpleName().equals("PagerSlidingTabStrip") ? "All" : "");
            } else if (!field.getType().isPrimitive()) {
                field.set(instance, null);
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent that the launcher sends. */
    protected static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** An account on the server with its first-time setup done (News and Tech), signed in on this device. */
    protected static Data.Account signedInUser(String email, String password) {
        Data.Account account = setUpAccount(email, password);
        SharedPreferences.Editor prefs = context().getSharedPreferences("TokenKey", 0).edit();
        prefs.putString("tokenkey", server.data.issueToken(account));
        prefs.putString("password", password);
        prefs.putString("userEmail", email);
        prefs.putString("provider", context().getString(R.string.email_provider));
        prefs.putBoolean("isTokenRemembered", true);
        prefs.putBoolean("ftsDone", true);
        prefs.commit();
        context().getSharedPreferences("WelcomeSlides", 0).edit().putBoolean("isShown", true).commit();
        return account;
    }

    /** An account on the server whose first-time setup is done, as the app's setup leaves it. */
    protected static Data.Account setUpAccount(String email, String password) {
        synchronized (server) {
            Data.Account account = server.data.createAccount(email, password);
            server.data.addCatalogueSection(account, "50000000-0000-0000-0000-000000000101");
            server.data.addCatalogueSection(account, "50000000-0000-0000-0000-000000000102");
            account.setRegion(server.data.country("US"));
            return account;
        }
    }

    /** Opens the activity that the given one started last, as the host would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail(from.getClass().getSimpleName() + " did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The program's start for a signed-in user: the launcher's SignIn opens the dashboard, which loads. */
    protected static MainActivity openDashboard() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        final MainActivity main = next(signIn, MainActivity.class);
        waitFor("the dashboard to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View splash = main.findViewById(R.id.splashscreen);
                return splash == null || splash.getVisibility() != View.VISIBLE;
            }
        });
        return main;
    }

    /**
     * Runs the main looper, letting the HTTP threads work, until the condition holds (30 s at most).
     * The looper's clock moves on as the wait goes, so work that the app posts with a delay comes due.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until neither it nor the server has had work for 100 ms (5 s at most). */
    protected static void quiet() {
        long end = System.currentTimeMillis() + 5000;
        try {
            for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = server.isIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper for the given time, letting the HTTP threads answer. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts shown by the activity's window. */
    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Whether some shown text on the activity's screen contains the text. */
    public static boolean shows(Activity activity, String text) {
        for (String shown : screen(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
