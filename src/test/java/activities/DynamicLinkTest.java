/*
 * Starts SignIn with a VIEW intent for a link, follows it to the dashboard and checks what the
 * link did. An ext_id link adds the extension's section and selects it; a share link opens the
 * article in ArticlePager. openedBy builds this launch path for each link. The checks on the
 * section pager and the server's data run after the asynchronous work is awaited.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import backend.Data;
import dashboard.SectionsViewPager;
import support.DashboardJobs;

/**
 * Links that open the app add an extension's section or open a shared article.
 */
public class DynamicLinkTest extends DashboardJobs {

    /**
     * Id under which the server's data holds the Culture section that the ext_id link adds.
     */
    private static final String CULTURE = "50000000-0000-0000-0000-000000000105";

    /** An ext_id link adds the extension's section after Home and Pinned; a share link opens the article. */
    @Test
    public void dynamicLinks() {
        final Data.Account ann = signedInUser("ann@example.com", "password1");
        final MainActivity main = openedBy("https://www.site.example/?ext_id=culture-ext");
        // Adding the section is asynchronous, so the test polls the selected category name before
        // checking index 2, after Home and Pinned.
        await("the extension's section", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Culture".equals(SectionsViewPager.getCategorySelected());
            }
        });
        assertEquals(2, SectionsViewPager.getCategorySelectedIndex());
        assertTrue(texts(((ViewGroup) main.findViewById(R.id.drag_list_view)).getChildAt(0)).contains("Culture"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("extension_id", null));
        // On the server, too, the new section sits at position 2 of the account's sections.
        synchronized (server) {
            JsonObject culture = Data.section(ann, CULTURE);
            assertEquals(2, ann.getSections().asList().indexOf(culture));
        }

        // The article's URL is encoded into the share parameter, and the reader must load exactly
        // that URL.
        String article = server.getUrl() + "/fixtures/articles/world-2.html";
        MainActivity shared = openedBy("https://www.site.example/?share=" + Uri.encode(article));
        final ArticlePager reader = open(shared, ArticlePager.class);
        assertTrue(reader.getIntent().getStringExtra("alias") != null);
        pass(500);
        assertTrue(loadedUrls(reader.getWindow().getDecorView()).contains(article));
    }

    /** The dashboard that the launcher screen opens for a link. */
    private static MainActivity openedBy(String link) {
        // setup runs SignIn's lifecycle with the link intent. The dashboard it starts is then
        // loaded.
        SignIn signIn = Robolectric.buildActivity(SignIn.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return loaded(open(signIn, MainActivity.class));
    }
}
