/*
 * Exports the user's sections and feeds as OPML from Settings' export row, which opens AddContent
 * on its export page. Tapping export asks for a permission, which allowPermission grants as the
 * host would, and the app then hands one request to the DownloadManager. The test reads that
 * request's address from the DownloadManager shadow and fetches it itself from the test server to
 * check the OPML body. A second fetch with the token replaced must get a 404.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import activities.AddContent;
import activities.Settings;

/**
 * Export the user's sections and feeds as OPML from Settings' export row; the download
 * asks the server for the file under a token that the server issued.
 */
public class ExportOpmlTest extends AddContentSteps {

    @Test
    public void exportDownloadsTheUsersOpmlFromTheServer() throws IOException {
        signedInUser("ann@example.com", "secret1");
        startDashboard();
        tap(dashboard.get().findViewById(R.id.settings));
        Settings settings = openedFromDashboard(Settings.class);
        tap(settings.findViewById(R.id.go_to_export_opml));
        AddContent add = opened(settings, AddContent.class);
        AddFeedFragment feeds = feeds(add);

        waitToShow(feeds.getExportOpmlCont(), "Export your feeds as OPML");
        tap(add.findViewById(R.id.export_ompl_file));
        allowPermission(add);
        waitToShow(feeds.getView(), "File is stored into your Download folder");

        ShadowDownloadManager downloads = shadowOf((DownloadManager) add.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request must be queued.
        assertEquals(1, downloads.getRequestCount());
        Uri uri = shadowOf(downloads.getRequest(0)).getUri();
        // The query string, which carries the token, is cut off so that only the server address
        // and path are compared.
        assertEquals(server.getUrl() + "/api/global/downloadOpmlFile", uri.toString().replaceAll("\\?.*", ""));
        String opml = fetch(uri.toString(), 200);
        assertTrue(opml.contains("<outline text=\"News\" title=\"News\">"));
        assertTrue(opml.contains("xmlUrl=\"" + server.getUrl() + "/fixtures/world.xml\""));
        assertTrue(opml.contains("<outline type=\"rss\" text=\"Code Review Weekly\""));
        // Everything from "opmlToken=" to the end is replaced with a token that the server never
        // issued, which must answer 404.
        fetch(uri.toString().replaceAll("opmlToken=.*", "opmlToken=0123456789abcdef"), 404);
    }

    /**
     * Asserts the status first, then reads the body on 200 and the error stream otherwise; the
     * "\A" delimiter makes the Scanner return the whole stream as one token.
     */
    private static String fetch(String url, int status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, connection.getResponseCode());
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        Scanner scanner = new Scanner(in, "UTF-8");
        String text = scanner.useDelimiter("\\A").next();
        scanner.close();
        return text;
    }
}
