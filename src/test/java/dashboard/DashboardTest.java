/*
 * Drives the dashboard end to end under Robolectric against the shared test server. Each test
 * signs in a seeded account, launches SignIn and then MainActivity, and checks both what the
 * screens show and what the server stored. Helpers such as signedInUser, openDashboard, awaitRow
 * and restart come from DashboardSteps. Server data is only changed while holding the server's
 * lock, because the server's request handling may read it at the same time. The navigation and
 * reorder tests restart the activity at the end to see the saved state come back.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import activities.AppController;
import activities.DigestReader;
import activities.MainActivity;
import activities.SignIn;
import backend.Data;

/** Load the dashboard, navigate sections and feeds, reorder sections. */
public class DashboardTest extends DashboardSteps {

    @Test
    public void loadsSectionsColoursAndPins() {
        // Every test starts from this seeded account. Its pins map is keyed by alias, so the pin
        // put here is the one alias the app should later report as pinned.
        Data.Account account = signedInUser("ann@example.com", "secret12");
        JsonObject pin = new JsonObject();
        pin.addProperty("Alias", "pinned-alias");
        pin.addProperty("Title", "A story kept for later");
        synchronized (server) {
            account.getPins().put("pinned-alias", pin);
        }

        // SignIn is set up from the launcher intent and starts MainActivity for the signed-in
        // account. That started intent is fed to the dashboard, which only runs create() so the
        // splash can be checked before the rest of the lifecycle.
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        ActivityController<MainActivity> opening = Robolectric.buildActivity(MainActivity.class,
                shadowOf(signIn).getNextStartedActivity()).create();
        // The splash's heart is set pulsing as the dashboard is made.
        assertNotNull(opening.get().findViewById(R.id.hearth).getAnimation());
        // The remaining lifecycle steps are driven by hand in the order Android uses, ending with
        // the activity marked as top-resumed.
        MainActivity main = opening.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        // Waiting for a seeded Home story ensures the first feed list has arrived before the
        // drawer and Home are checked.
        awaitRow(main, "Deep-sea survey maps a new coral ridge");

        assertTrue(shows(main, "Home"));
        // Each drawer tile gives two texts, a short label and the title. Four entries therefore
        // mean two tiles: News, then Tech.
        assertEquals(Arrays.asList("Ne", "News", "Te", "Tech"), texts(drawer(main)));
        // Colours and pins arrive apart from the first list, so they are polled rather than read
        // at once.
        await("the colours and pinned aliases", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppController.getColors().isEmpty() && !AppController.getPinnedHistory().isEmpty();
            }
        });
        // This compares JSON text, so Gson's output for the colours must match the seed's Colors
        // entry in both content and order.
        assertEquals(server.data.seed.get("Colors").toString(), new Gson().toJson(AppController.getColors()));
        assertEquals(Arrays.asList("pinned-alias"), AppController.getPinnedHistory());
    }

    @Test
    public void aCatalogueSectionWithoutAClassNameStillLoads() {
        signedInUser("ann@example.com", "secret12");
        synchronized (server) {
            // Removes ClassName from the fifth entry of the seeded Sections array. The dashboard
            // must still load and show the same two tiles.
            server.data.seed.getAsJsonArray("Sections").get(4).getAsJsonObject().remove("ClassName");
        }

        MainActivity main = openDashboard();
        awaitRow(main, "Deep-sea survey maps a new coral ridge");
        assertEquals(Arrays.asList("Ne", "News", "Te", "Tech"), texts(drawer(main)));
    }

    @Test
    public void offlineShowsTheSavedData() throws Exception {
        signedInUser("ann@example.com", "secret12");
        MainActivity online = openDashboard();
        awaitRow(online, "Deep-sea survey maps a new coral ridge");

        // The first run ends once it has loaded online, so the second launch has only what the app
        // kept from it.
        endApp(online);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        MainActivity main = next(signIn, MainActivity.class);
        awaitRow(main, "Deep-sea survey maps a new coral ridge");

        // An Offline marker row must appear next to the story saved from the online run.
        assertTrue(rows(main).contains("Offline"));
        assertEquals(Arrays.asList("Ne", "News", "Te", "Tech"), texts(drawer(main)));
    }

    @Test
    public void anUnknownTokenGoesBackToSignIn() {
        signedInUser("ann@example.com", "secret12");
        synchronized (server) {
            // Clearing every token makes the server reject the token the app remembered.
            server.data.tokens.clear();
        }
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        // The dashboard is opened from SignIn and is expected to give up on its own by finishing.
        final MainActivity main = next(signIn, MainActivity.class);
        await("sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), started.getComponent().getClassName());
        // Masking leaves only these two bits, so the check is that SignIn starts as a fresh task,
        // whatever other flags are set.
        int newTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(newTask, started.getFlags() & newTask);
        // The default is true, so this passes only if the app explicitly wrote false, not if the
        // key is simply absent.
        assertFalse(context().getSharedPreferences("TokenKey", 0).getBoolean("isTokenRemembered", true));
    }

    @Test
    public void navigationIsRememberedOnTheServer() throws Exception {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        MainActivity main = openDashboard();

        // Opening Tech and then its tab at index 2 should be stored on the account. The two values
        // are polled because saving happens after the list shows.
        openSection(main, "Tech");
        openTab(main, 2);
        awaitRow(main, "Why small pull requests get merged sooner");
        awaitStored(account, "LastActiveSection", TECH);
        awaitStored(account, "LastActiveFeed", "f0000000-0000-0000-0000-000000000202");

        // After a restart, the dashboard must reopen with Tech as the title and tab 2 shown.
        main = restart(main);
        awaitRow(main, "Why small pull requests get merged sooner");
        assertEquals("Tech", ((TextView) main.findViewById(R.id.categoriesTitle)).getText().toString());
        assertEquals(2, shownTab(main));
    }

    @Test
    public void bottomNavigationAndCoverFlowOpenTheirPlaces() {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        MainActivity main = openDashboard();

        // The bottom-bar buttons switch the statically held selected section. The pause gives the
        // switch time before the selection is read.
        main.findViewById(R.id.pin).performClick();
        pass(1000);
        assertEquals("Pinned", SectionsViewPager.getCategorySelected());
        // The library button opens the drawer on the left side instead of changing the section.
        main.findViewById(R.id.library).performClick();
        pass(1000);
        drawFrames(main);
        assertTrue(((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.LEFT));
        // Cover-flow position 3 is selected directly, as a swipe settling there would do. The test
        // expects it to show Tech's stories and to store Tech as the last section.
        main.onSelectionChanged(null, 3);
        awaitRow(main, "Folding e-reader tested for a week");
        awaitStored(account, "LastActiveSection", TECH);
        main.findViewById(R.id.home).performClick();
        pass(1000);
        assertEquals("Home", SectionsViewPager.getCategorySelected());
        // The offline button leaves the dashboard for DigestReader.
        main.findViewById(R.id.offline).performClick();
        assertEquals(DigestReader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragInTheDrawerReordersSections() throws Exception {
        final Data.Account account = signedInUser("ann@example.com", "secret12");
        MainActivity main = openDashboard();
        pass(1000);

        RecyclerView drawer = drawer(main);
        ItemTouchHelper.Callback drag = dragCallback(drawer);
        // Adapter position 1 is the Tech tile. onMove drags it onto position 0, and clearView ends
        // the drag as lifting the finger does.
        RecyclerView.ViewHolder tech = drawer.findViewHolderForAdapterPosition(1);
        drag.onMove(drawer, tech, drawer.findViewHolderForAdapterPosition(0));
        drag.clearView(drawer, tech);
        pass(500);

        assertEquals(Arrays.asList("Te", "Tech", "Ne", "News"), texts(drawer));
        // The stored Sections JSON is searched as plain text. The new order holds once Tech's id
        // appears before News's id.
        await("the new order on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String sections = stored(account).get("Sections").toString();
                return sections.indexOf(TECH) < sections.indexOf(NEWS);
            }
        });
        // After a restart, the drawer must still list Tech first.
        assertEquals(Arrays.asList("Te", "Tech", "Ne", "News"), texts(drawer(restart(main))));
    }

    /** The callback that the drawer's ItemTouchHelper calls while an item is dragged and dropped. */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView drawer) throws Exception {
        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration. The
        // decorations are therefore searched for it, and its private mCallback field is read
        // through reflection.
        for (int i = 0; i < drawer.getItemDecorationCount(); i++) {
            if (drawer.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(drawer.getItemDecorationAt(i));
            }
        }
        // No decoration was an ItemTouchHelper, so the drag cannot be driven.
        throw new AssertionError("the drawer has no drag helper");
    }
}
