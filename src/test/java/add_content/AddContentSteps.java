package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.newstab.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import activities.AddContent;
import activities.MainActivity;
import activities.SignIn;
import backend.Data;
import support.JobTest;

/**
 * Steps shared by the add-content job tests: the dashboard as the launcher opens it, AddContent
 * as the dashboard opens it, taps on list rows by their text, the host's answers (permissions,
 * picked files, sign-in results), and the user's sections as the server holds them.
 */
public abstract class AddContentSteps extends JobTest {

    protected ActivityController<MainActivity> dashboard;

    /** Lets the time pass on the main looper's clock while the HTTP threads answer. */
    protected static void pass(long millis) {
        for (long spent = 0; spent < millis; spent += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        quiet();
    }

    /** Lets time pass until the condition holds (30 s at most). */
    protected static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                if (Boolean.TRUE.equals(condition.call())) {
                    pass(100);
                    return;
                }
                pass(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the view (or the last toast) shows the text. */
    protected static void waitToShow(final View root, final String text) {
        try {
            until("\"" + text + "\"", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shows(root, text) || text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + texts(root) + ", last toast: " + toast());
        }
    }

    protected static boolean shows(View root, String text) {
        for (String shown : texts(root)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The dashboard, opened from the launcher as the program does. */
    protected MainActivity startDashboard() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        dashboard = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        final MainActivity main = dashboard.get();
        until("the dashboard to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.splashscreen).getVisibility() != View.VISIBLE;
            }
        });
        return main;
    }

    /**
     * Opens the activity of this type that the given one started last, as the host would. Other
     * starts on the way are passed over: the dashboard offers GetPremium by itself when it loads.
     */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                fail(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
            }
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pass(300);
        return activity;
    }

    /** Opens the activity that the dashboard started; it covers the dashboard, which stops. */
    protected <T extends Activity> T openedFromDashboard(Class<T> type) {
        T activity = opened(dashboard.get(), type);
        dashboard.pause().stop();
        setWindowStopped(dashboard.get(), true);
        return activity;
    }

    /** Closes the activity that covers the dashboard, which comes to the front again. */
    protected MainActivity backToDashboard(Activity activity) {
        activity.finish();
        setWindowStopped(dashboard.get(), false);
        dashboard.restart().resume();
        pass(1500);
        return dashboard.get();
    }

    /** As the host does, a stopped activity's window is not laid out until it restarts. */
    private static void setWindowStopped(Activity activity, boolean stopped) {
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "setWindowStopped", ClassParameter.from(boolean.class, stopped));
    }

    /** The dashboard's add-content menu item. */
    protected AddContent openAddContent() {
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_add_content);
        return openedFromDashboard(AddContent.class);
    }

    protected static AddFeedFragment feeds(AddContent add) {
        return (AddFeedFragment) ((AddContentFragmentPagerAdapter) add.getViewPager().getAdapter()).getRegisteredFragment(0);
    }

    protected static AddSectionFragment sections(AddContent add) {
        return (AddSectionFragment) ((AddContentFragmentPagerAdapter) add.getViewPager().getAdapter()).getRegisteredFragment(1);
    }

    protected static void tap(View view) {
        view.performClick();
        pass(100);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types into the box and presses the keyboard's search key. */
    protected static void typeAndSearch(EditText box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(100);
    }

    /** Taps the row of a list under root that shows the text, or the view with this id in it. */
    protected static void tapRow(final View root, final String text, int id) {
        until("a row showing \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(root, text) != null;
            }
        });
        View row = row(root, text);
        tap(id == 0 ? row : row.findViewById(id));
    }

    /** The shown list row (a RecyclerView child) under the view whose texts include the text. */
    protected static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (view instanceof RecyclerView && texts(child).contains(text)) {
                return child;
            }
            View found = row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds the found feed to the section: its plus icon, the section's tile, then Add. */
    protected static void addToSection(AddFeedFragment feeds, String feed, String section) {
        tapRow(feeds.getFeedsListCont(), feed, R.id.add_feed_to_section);
        tapRow(feeds.getSectionsListCont(), section, 0);
        tap(feeds.getSectionsListCont().findViewById(R.id.addFeedToSection));
    }

    /** What the fragment's message with its Done button says. */
    protected static List<String> banner(View fragmentView) {
        return texts(fragmentView.findViewById(R.id.custom_toast_layout_with_btn));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the activity's last permission request as the host does when the user allows it. */
    protected static void allowPermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        pass(100);
    }

    /** Delivers an activity result that nothing the app started asked for (a sign-in SDK's). */
    protected static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "result"));
        pass(100);
    }

    /** A test resource of this package, with {base} replaced by the server's address. */
    protected static String resource(String name) {
        Scanner in = new Scanner(AddContentSteps.class.getResourceAsStream(name), "UTF-8");
        String text = in.useDelimiter("\\A").next();
        in.close();
        return text.replace("{base}", server.getUrl());
    }

    /** The user picks this file in the file chooser that the activity started last. */
    protected static void pickFile(Activity activity, String name, String content) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        try {
            File file = new File(activity.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        pass(100);
    }

    /** A copy of the user's section with this name as the server holds it, or null. */
    protected static JsonObject serverSection(String email, String name) {
        synchronized (server) {
            for (JsonElement section : server.data.account(email).getSections()) {
                if (section.getAsJsonObject().get("Name").getAsString().equals(name)) {
                    return section.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    /** The names of the user's sections on the server, in order. */
    protected static List<String> serverSections(String email) {
        List<String> names = new ArrayList<String>();
        synchronized (server) {
            for (JsonElement section : server.data.account(email).getSections()) {
                names.add(section.getAsJsonObject().get("Name").getAsString());
            }
        }
        return names;
    }

    /** The names (or, with key "Url", the addresses) of the section's feeds. */
    protected static List<String> feeds(JsonObject section, String key) {
        List<String> values = new ArrayList<String>();
        for (JsonElement feed : section.getAsJsonArray("Feeds")) {
            values.add(feed.getAsJsonObject().get(key).getAsString());
        }
        return values;
    }

    /** Gives another account, on the server, a section holding the feeds (name, address pairs). */
    protected static void otherUserFollows(String email, String section, String... feeds) {
        synchronized (server) {
            Data.Account account = server.data.createAccount(email, "secret1");
            JsonObject added = new JsonObject();
            added.addProperty("Id", java.util.UUID.randomUUID().toString());
            added.addProperty("Name", section);
            added.addProperty("SectionTypeId", Data.NORMAL);
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (int i = 0; i < feeds.length; i += 2) {
                JsonObject feed = new JsonObject();
                feed.addProperty("Id", java.util.UUID.randomUUID().toString());
                feed.addProperty("Name", feeds[i]);
                feed.addProperty("Url", feeds[i + 1]);
                list.add(feed);
            }
            added.add("Feeds", list);
            account.getSections().add(added);
        }
    }
}
