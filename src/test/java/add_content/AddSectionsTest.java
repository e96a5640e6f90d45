/*
 * Drives AddContent's section page with the shared steps. Each test signs the user in, opens the
 * dashboard and then AddContent, and moves to the section page through openSectionsPage. It then
 * adds a catalogue section by tapping its row and add_sections, or makes a custom one through
 * createSection. Outcomes are read from the screen (toasts and rows) and from the server's copy of
 * the account through serverSections and serverSection. The refusal tests expect the account to
 * keep exactly Home, Pinned, News and Tech.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.newstab.R;

import org.junit.Test;

import java.util.Arrays;

import activities.AddContent;
import activities.MainActivity;

/**
 * Add catalogue sections and a custom section on AddContent's section page; and the
 * rules it rests on: a custom name of 2 to 29 characters, names already taken, the user's limit
 * of sections.
 */
public class AddSectionsTest extends AddContentSteps {

    /**
     * The account that every test signs in with and then reads back from the server.
     */
    private static final String USER = "ann@example.com";

    @Test
    public void catalogueSectionAndCustomSectionAreAdded() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        View page = openSectionsPage(add);

        // Catalogue rows are matched by their exact text; tapping one selects it, and add_sections
        // then posts every selected section.
        tapRow(page, "Culture", 0);
        tap(page.findViewById(R.id.add_sections));
        waitToShow(page, "New section successfully added");
        // A catalogue section arrives with its feeds, so Culture is stored holding its one feed,
        // Stage and Screen.
        assertEquals(Arrays.asList("Stage and Screen"), feeds(serverSection(USER, "Culture"), "Name"));

        createSection(page, "Garden");
        // Waits on the list itself, so the match comes from the new row and not from other text on
        // the page.
        waitToShow(page.findViewById(R.id.sectionsList), "Garden");
        // new sections come first after Home and Pinned, as the app posts the order
        assertEquals(Arrays.asList("Home", "Pinned", "Garden", "Culture", "News", "Tech"), serverSections(USER));
        // backToDashboard finishes AddContent and restarts the dashboard, which must then show the
        // new section's prompt.
        MainActivity main = backToDashboard(add);
        assertTrue(screen(main).containsAll(Arrays.asList("Add feeds to Garden", "Add feeds")));
    }

    @Test
    public void customNamesOutsideTwoToTwentyNineCharactersAreRefused() {
        signedInUser(USER, "secret1");
        startDashboard();
        View page = openSectionsPage(openAddContent());

        // " G " is three characters as typed but one once its spaces are dropped, so it is refused
        // as too short; the next name, "Gardening, allotments and bees", has 30 characters, one
        // over the limit of 29.
        createSection(page, " G ");
        // The toast is read straight after the tap, with no wait.
        assertEquals("Section name has to contain more than one character", toast());
        createSection(page, "Gardening, allotments and bees");
        assertEquals("Section name is too long", toast());
        // Gives any request time to reach the server, so that the unchanged list below shows
        // nothing was posted.
        pass(500);

        assertEquals(Arrays.asList("Home", "Pinned", "News", "Tech"), serverSections(USER));
        // The form stays open after a refusal, which is why the second createSection call typed
        // into it without tapping the tile again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.addSectionCont).getVisibility());
    }

    @Test
    public void aNameTheUserHasIsNotAddedAgain() {
        signedInUser(USER, "secret1");
        startDashboard();
        View page = openSectionsPage(openAddContent());

        // "tech" differs from the existing "Tech" only in case, and must still count as a name the
        // user already has.
        createSection(page, "tech");
        waitToShow(page, "A section with this name already exists.");

        assertEquals(Arrays.asList("Home", "Pinned", "News", "Tech"), serverSections(USER));
    }

    @Test
    public void theUserHasNoMoreSectionsThanTheLimit() {
        // The first value of setLimits is the section cap that the refusal message reports.
        signedInUser(USER, "secret1").setLimits(2, 50);
        startDashboard();
        View page = openSectionsPage(openAddContent());

        createSection(page, "Garden");
        waitToShow(page, "You can have at most 2 sections.");
        tapRow(page, "Culture", 0);
        tap(page.findViewById(R.id.add_sections));
        // With four sections already held, the catalogue route is refused as well, but it reports
        // only a generic error.
        waitToShow(page, "Something went wrong");

        assertEquals(Arrays.asList("Home", "Pinned", "News", "Tech"), serverSections(USER));
    }

    /** The feed page's navigation item that leads to the section page. */
    private static View openSectionsPage(AddContent add) {
        // This navigation item must switch AddContent's pager to page 1, the section fragment, as
        // the next line asserts.
        tap(add.findViewById(R.id.navMenu11));
        assertEquals(1, add.getViewPager().getCurrentItem());
        // All later lookups go through the fragment's view; waiting for the Create New Section
        // tile makes sure the list has loaded.
        View page = sections(add).getView();
        waitToShow(page, "Create New Section");
        return page;
    }

    /** The "Create New Section" tile, the name, then Save. */
    private static void createSection(View page, String name) {
        // The tile is tapped only while the form is hidden, so repeated calls in one test reuse
        // the form that is already open.
        if (page.findViewById(R.id.addSectionCont).getVisibility() != View.VISIBLE) {
            tapRow(page, "Create New Section", 0);
        }
        type(page, R.id.sectionNameAdd, name);
        tap(page.findViewById(R.id.saveSection));
    }
}
