/*
 * Tests for importing feeds through AddContent: one added from a typed RSS address, one found
 * through a web page that names its feed, and OPML files opened from Settings. Each test signs a
 * user in on the test server and serves fixture files from it. It then drives the screens with
 * taps and typing and waits for the texts the app shows. It ends by checking the user's sections
 * on the server and what the dashboard or organize screen lists. The OPML tests share
 * openOpmlImport and importFile, and openOpmlImport keeps the Settings activity so the test can
 * later return through it to the dashboard.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;

import java.util.Arrays;

import activities.AddContent;
import activities.MainActivity;
import activities.OrganizeSections;
import activities.Settings;
import backend.Data;
import dashboard.SectionsViewPager;

/**
 * Import a feed from its RSS link (from an empty section's "Add feeds" button)
 * and import an OPML file (from Settings' import row), then organize or discard what it brought.
 */
public class ImportFeedsTest extends AddContentSteps {

    /**
     * One account is used by every test here, both to sign in and to look its sections up on the
     * server afterwards.
     */
    private static final String USER = "ann@example.com";

    @Test
    public void rssLinkIsImportedIntoTheEmptySection() {
        Data.Account account = signedInUser(USER, "secret1");
        // The new section is added to the account's server-side data while holding the server's
        // monitor, the same lock the digest tests take before reading server feeds.
        synchronized (server) {
            JsonObject garden = new JsonObject();
            garden.addProperty("Id", "5e000000-0000-0000-0000-000000000001");
            garden.addProperty("Name", "Garden");
            garden.addProperty("Color", "#43A047");
            garden.addProperty("ClassName", "custom");
            garden.addProperty("SectionTypeId", Data.NORMAL);
            garden.addProperty("OrderNumberMobile", 5);
            // An empty Feeds array is what makes the dashboard show the "Add feeds to Garden"
            // panel for this section.
            garden.add("Feeds", new JsonArray());
            account.getSections().add(garden);
        }
        // The feed file is served from the test server so the typed address below resolves to a
        // real RSS document.
        server.putFile("/test/garden.xml", resource("garden.xml"));
        MainActivity main = startDashboard();
        ((SectionsViewPager) main.findViewById(R.id.sliding_sections)).setCurrentItem(4);
        // The empty section's panel must be showing before its add button can be tapped.
        waitToShow(main.findViewById(R.id.noFeedLayout), "Add feeds to Garden");
        tap(main.findViewById(R.id.noFeedAddButton));
        AddContent add = openedFromDashboard(AddContent.class);
        AddFeedFragment feeds = feeds(add);

        // This menu item brings up the panel whose title the second test checks as "Import RSS
        // Url".
        tap(add.findViewById(R.id.navMenu6));
        type(feeds.getImportRssUrlCont(), R.id.editText, server.getUrl() + "/test/garden.xml");
        tap(add.findViewById(R.id.searchFeedByUrl));
        // A feed found from a typed address is listed under that same address.
        waitToShow(feeds.getFeedsListCont(), server.getUrl() + "/test/garden.xml");
        addToSection(feeds, "Garden Notes", "Garden");
        waitToShow(feeds.getView(), "Feed added to Garden");

        // Only one Url is expected, so the Garden section held nothing before this import.
        assertEquals(Arrays.asList(server.getUrl() + "/test/garden.xml"), feeds(serverSection(USER, "Garden"), "Url"));
        main = backToDashboard(add);
        // The dashboard must show both the feed's name and a story from garden.xml, so the feed
        // was also loaded, not just saved.
        assertTrue(screen(main).containsAll(Arrays.asList("Garden Notes", "Sow the broad beans now")));
    }

    @Test
    public void aLinkWithoutAFeedIsRefusedAndAPageNamingItsFeedLeadsToIt() {
        // garden.xml is served as well because garden.html points to it, and the second search
        // must be able to reach it.
        signedInUser(USER, "secret1");
        server.putFile("/test/garden.xml", resource("garden.xml"));
        server.putFile("/test/garden.html", resource("garden.html"));
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        tap(add.findViewById(R.id.navMenu6));
        // An article page with no feed in it is refused, and the results list is checked to stay
        // empty.
        type(feeds.getImportRssUrlCont(), R.id.editText, server.getUrl() + "/fixtures/articles/city-1.html");
        tap(add.findViewById(R.id.searchFeedByUrl));
        waitToShow(feeds.getView(), "Invalid Rss Url! Please try again.");
        assertTrue(texts(feeds.getFeedsListCont()).isEmpty());

        // The same text box is reused. The found feed is listed under garden.xml, not under the
        // typed page address.
        type(feeds.getImportRssUrlCont(), R.id.editText, server.getUrl() + "/test/garden.html");
        tap(add.findViewById(R.id.searchFeedByUrl));
        waitToShow(feeds.getFeedsListCont(), server.getUrl() + "/test/garden.xml");

        // to the section page and back: the title names the panel still open
        add.getViewPager().setCurrentItem(1);
        // Back from the section page returns to page 0, and the title still names the import
        // panel.
        add.onBackPressed();
        assertEquals(0, add.getViewPager().getCurrentItem());
        assertTrue(shows(add.findViewById(R.id.txtTitle), "Import RSS Url"));
    }

    @Test
    public void opmlFileFromSettingsBringsItsSectionsAndFeeds() {
        signedInUser(USER, "secret1");
        server.putFile("/test/garden.xml", resource("garden.xml"));
        // openOpmlImport must come first, because it sets the settings field used by
        // backToDashboard below.
        AddContent add = openOpmlImport();
        AddFeedFragment feeds = feeds(add);

        // The summary sentence must match the app's wording exactly, including its "1 new
        // sections" form.
        importFile(add, feeds, "reader-export.opml", "1 new sections created, 1 existing sections modified and 3 new feeds added");

        // The file added Garden Notes to the Garden section and appended three feeds after Tech's
        // two.
        assertEquals(Arrays.asList("Garden Notes"), feeds(serverSection(USER, "Garden"), "Name"));
        assertEquals(Arrays.asList("Gadget Bench", "Code Review Weekly", "Stage and Screen", "Harbor City Herald"),
                feeds(serverSection(USER, "Tech"), "Name"));
        tap(add.findViewById(R.id.organizeOpml));
        // OrganizeSections is opened by AddContent, so its start intent is read from add.
        OrganizeSections organize = opened(add, OrganizeSections.class);
        assertTrue(screen(organize).containsAll(Arrays.asList("Garden", "1 feed", "Tech", "News")));
        // The organize screen is finished by hand so that AddContent's buttons can be used again.
        organize.finish();

        tap(add.findViewById(R.id.finishOpml));
        // Finish closes the OPML panel, so the title goes back to the plain "Add Content".
        assertTrue(shows(add.findViewById(R.id.txtTitle), "Add Content"));
        add.finish();
        // The dashboard is reached back through the Settings activity that opened AddContent.
        MainActivity main = backToDashboard(settings);
        assertTrue(screen(main).containsAll(Arrays.asList("Garden", "Sow the broad beans now")));
    }

    /** The file brings one feed into Tech, which holds two: it is merged there, and Discard takes it back. */
    @Test
    public void discardTakesBackWhatTheOpmlFileBrought() {
        signedInUser(USER, "secret1");
        AddContent add = openOpmlImport();
        AddFeedFragment feeds = feeds(add);
        // The expected summary is one new section (Birds) and one changed one (Tech), with two
        // feeds added.
        importFile(add, feeds, "one-more-feed.opml", "1 new sections created, 1 existing sections modified and 2 new feeds added");
        tap(add.findViewById(R.id.organizeOpml));
        OrganizeSections organize = opened(add, OrganizeSections.class);
        // The screen's texts are passed as the assertion message, so a failure shows what the
        // organize screen listed.
        assertTrue(screen(organize).toString(), screen(organize).containsAll(Arrays.asList("Birds", "1 feed", "Tech", "3 feeds")));
        organize.finish();

        tap(add.findViewById(R.id.discardOpml));
        // After Discard, the import panel asks for a file again.
        waitToShow(feeds.getImportOpmlCont(), "Choose a file");

        // Discard removed the Birds section entirely, leaving the four original sections in order.
        assertEquals(Arrays.asList("Home", "Pinned", "News", "Tech"), serverSections(USER));
        assertEquals(Arrays.asList("Gadget Bench", "Code Review Weekly"), feeds(serverSection(USER, "Tech"), "Name"));
    }

    /**
     * Null until openOpmlImport runs. It holds the Settings activity that started AddContent, for
     * the return trip to the dashboard.
     */
    private Settings settings;

    /** Settings' "Import OPML" row, from the dashboard's settings icon. */
    private AddContent openOpmlImport() {
        // The dashboard is started here because its settings icon is read through dashboard.get().
        startDashboard();
        tap(dashboard.get().findViewById(R.id.settings));
        settings = openedFromDashboard(Settings.class);
        tap(settings.findViewById(R.id.go_to_import_opml));
        AddContent add = opened(settings, AddContent.class);
        // The method returns only once the OPML panel shows its file chooser.
        waitToShow(feeds(add).getImportOpmlCont(), "Choose a file");
        return add;
    }

    /** Chooses the file (allowing the app to read storage), imports it and waits for the summary. */
    private static void importFile(AddContent add, AddFeedFragment feeds, String file, String summary) {
        // Tapping the chooser button first asks for storage permission. That is granted before the
        // file is picked, in this order.
        tap(add.findViewById(R.id.import_ompl_file));
        allowPermission(add);
        pickFile(add, file, resource(file));
        // The chosen file's name must be shown before import, which proves the pick reached the
        // panel.
        assertTrue(shows(feeds.getImportOpmlCont(), file));
        tap(add.findViewById(R.id.import_ompl_to_newstab));
        // The import runs in the background. Waiting for the summary text is what marks it as
        // done.
        waitToShow(feeds.getImportOpmlCont(), summary);
    }
}
