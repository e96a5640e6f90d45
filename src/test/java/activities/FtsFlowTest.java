/*
 * Drives the first-time setup screen FtsFlow against the test server. newUser creates an account
 * and stores its token on the device; open fetches that user's initial data over HTTP and starts
 * the screen with it as an extra. The screen offers sections for a region, the user picks some,
 * and posting them marks setup done on the server and in TokenKey before MainActivity starts. The
 * tests wait on offers before touching the lists because the sections arrive asynchronously; row
 * finds a list row by its text.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Data;
import model.InitialData;
import support.JobTest;

/**
 * The first-time setup screen, opened with the user's initial data, as nothing in the app
 * starts it: pick a region, load its sections, pick some, post them, open the dashboard.
 */
public class FtsFlowTest extends JobTest {

    @Test
    public void pickRegionAndSectionsThenDashboard() throws Exception {
        final FtsFlow fts = open(newUser("new@mail.example"));
        // The default region offers News and Tech, and the lists must be filled before any row is
        // clicked.
        waitFor("the US sections", offers(fts, "[News, Tech]"));
        assertTrue(shows(fts, "United States"));

        fts.findViewById(R.id.country_select).performClick();
        settle(100);
        row(fts, R.id.countries_list, "Germany").performClick();
        // Choosing Germany reloads the offer, which now adds Bundesliga.
        waitFor("the German sections", offers(fts, "[News, Tech, Bundesliga]"));
        assertTrue(shows(fts, "Germany"));
        fts.findViewById(R.id.confirm_country).performClick();
        settle(100);
        assertTrue(shows(fts, "Pick the sections you like"));
        // A click toggles a row. News starts selected, as the final list and the refusal test
        // show, so only Bundesliga is added here.
        row(fts, R.id.sections_list, "Bundesliga").performClick();
        fts.findViewById(R.id.confirm_sections).performClick();

        // The dashboard starts only after the picks are posted, so the test polls for a started
        // activity.
        waitFor("the dashboard to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(fts).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(fts).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(fts.isFinishing());
        assertTrue(context().getSharedPreferences("TokenKey", 0).getBoolean("ftsDone", false));
        synchronized (server) {
            Data.Account account = server.data.account("new@mail.example");
            assertTrue(account.isFtsDone());
            assertEquals("DE", account.getRegionCode());
            // On the server, Home and Pinned come first, then the picked sections in offer order.
            assertEquals("[Home, Pinned, News, Bundesliga]", names(account).toString());
        }
    }

    @Test
    public void noSectionPickedIsRefused() throws Exception {
        final FtsFlow fts = open(newUser("new@mail.example"));
        waitFor("the US sections", offers(fts, "[News, Tech]"));
        fts.findViewById(R.id.confirm_country).performClick();
        settle(100);
        // Clicking News deselects the only preselected section, so nothing is picked.
        row(fts, R.id.sections_list, "News").performClick();
        fts.findViewById(R.id.confirm_sections).performClick();
        settle(300);

        // The refusal keeps the screen open and leaves setup not done on the server.
        assertEquals("Please select at least one section to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(fts, "Pick the sections you like"));
        synchronized (server) {
            assertFalse(server.data.account("new@mail.example").isFtsDone());
        }
    }

    @Test
    public void aSectionWithoutAClassNameIsOffered() throws Exception {
        synchronized (server) {
            // Removes ClassName from the seed's section at index 3. The US offer must still list
            // News and Tech.
            server.data.seed.getAsJsonArray("Sections").get(3).getAsJsonObject().remove("ClassName");
        }
        FtsFlow fts = open(newUser("new@mail.example"));
        waitFor("the US sections", offers(fts, "[News, Tech]"));
    }

    // ---------------------------------------------------------------------------------------

    /** A new account on the server, signed in on this device, its setup not done: its token. */
    private static String newUser(String email) {
        String token;
        synchronized (server) {
            // The account and its token are made while holding the server's monitor. The token is
            // then saved as the remembered token key.
            token = server.data.issueToken(server.data.createAccount(email, "a-password"));
        }
        context().getSharedPreferences("TokenKey", 0).edit().putString("tokenkey", token)
                .putBoolean("isTokenRemembered", true).commit();
        return token;
    }

    /** FtsFlow opened with the initial data that the server gives the token's user. */
    private static FtsFlow open(String token) throws Exception {
        // Calls the initialdata endpoint with a Bearer token. Gson maps the reply into
        // InitialData, which becomes the initialData extra.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api/global/get/initialdata").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        InitialData data = new Gson().fromJson(reader, InitialData.class);
        reader.close();
        Intent intent = new Intent(context(), FtsFlow.class).putExtra("initialData", data);
        return Robolectric.buildActivity(FtsFlow.class, intent).setup().get();
    }

    /** Whether the screen offers these sections (e.g. "[News, Tech]"). */
    private static Callable<Boolean> offers(final FtsFlow fts, final String sections) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> titles = new ArrayList<String>();
                for (model.Section section : fts.mSections) {
                    titles.add(section.getTitle());
                }
                // Compares List.toString forms, for example [News, Tech], so order and count must
                // match exactly.
                return titles.toString().equals(sections);
            }
        };
    }

    /** The row of the list that shows the text. */
    private static View row(FtsFlow fts, int list, String text) {
        RecyclerView recycler = (RecyclerView) fts.findViewById(list);
        // Only rows currently laid out as children are searched. A missing row fails with the
        // list's texts in the message.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(recycler));
    }

    private static List<String> names(Data.Account account) {
        // Reads each section's Name, in the order the account holds them.
        List<String> names = new ArrayList<String>();
        for (JsonElement section : account.getSections()) {
            names.add(section.getAsJsonObject().get("Name").getAsString());
        }
        return names;
    }
}
