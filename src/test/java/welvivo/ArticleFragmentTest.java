/*
 * Opens the reader from the dashboard list on one fixed article title, taps the perspective switch
 * button and works on the page that is shown. One test writes a comment straight into the Firebase
 * database, posts another one, checks the list against the stored data, deletes its own comment
 * and toggles a like. One checks the name and email under which a guest-style account comments.
 * One checks the premium block and the ad page at position 5 for a basic account. The value helper
 * reads the database back so the assertions can compare the screen with the stored data.
 */
package welvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import activities.ArticlePager;
import activities.GetPremium;
import support.JobTest;
import support.Reader;

/**
 * The article page of the reader: comments and likes in the comments database, the premium block
 * of a basic account and the ad pages between the articles.
 */
public class ArticleFragmentTest extends JobTest {

    /**
     * Title that the dashboard list must show; openFromList waits for a row containing it and taps
     * it.
     */
    private static final String DEEP_SEA = "Deep-sea survey maps a new coral ridge";

    @Test
    public void commentsAreAddedListedAndDeletedAndLikesCounted() {
        signedInUser("reader@example.com", "password1");
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);
        pager.findViewById(R.id.perpective_switch_btn).performClick();
        ArticleFragment page = Reader.shown(pager);
        View view = page.getView();
        String alias = page.getArticle().getAlias();
        // This comment goes in under another user id and a push key, so the list holds a comment
        // that the signed-in user did not write; its remove button must stay hidden.
        Map<String, Object> other = new HashMap<String, Object>();
        other.put("username", "neighbour");
        other.put("userId", "other-uid");
        other.put("text", "Seen it too");
        other.put("date", "Wed Dec 16 10:00:00 UTC 2026");
        FirebaseDatabase.getInstance().getReference().child("articles").child(alias).child("comments").push().setValue(other);

        view.findViewById(R.id.comment_article).performClick();
        ((EditText) view.findViewById(R.id.comment_input)).setText("Good read");
        view.findViewById(R.id.post_coment).performClick();
        // Lets the HTTP threads answer and runs the looper's due tasks, so that both comments
        // reach the list before the counts are read.
        Reader.advance(300);

        // Two comments: the pushed one, which was written first and shows first, and the one just
        // posted. Row 0's texts are exactly username, date and text, in layout order.
        assertEquals("2", text(view, R.id.number_of_comments));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.comments_recycler);
        assertEquals("[neighbour, Wed Dec 16 10:00:00 UTC 2026, Seen it too]", texts(list.getChildAt(0)).toString());
        assertTrue(texts(list.getChildAt(1)).contains("Good read"));
        assertTrue(texts(list.getChildAt(1)).contains("reader"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.comment_remove).getVisibility());
        // The database must hold the same two entries that the screen lists.
        Map<?, ?> comments = (Map<?, ?>) value("articles/" + alias + "/comments");
        assertEquals(2, comments.size());

        // Removing row 1, the user's own comment, opens an AlertDialog whose positive button
        // confirms. Afterwards both the counter and the stored comments drop from 2 to 1.
        list.getChildAt(1).findViewById(R.id.comment_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reader.advance(300);
        assertEquals("1", text(view, R.id.number_of_comments));
        assertEquals(1, ((Map<?, ?>) value("articles/" + alias + "/comments")).size());

        view.findViewById(R.id.close_comments).performClick();
        view.findViewById(R.id.like_article).performClick();
        // A like is stored as true under likes/<uid>. A second tap removes the entry entirely, so
        // value returns null rather than false.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("1", text(view, R.id.number_of_likes));
        assertEquals(Boolean.TRUE, value("articles/" + alias + "/likes/" + uid));
        view.findViewById(R.id.like_article).performClick();
        assertEquals("0", text(view, R.id.number_of_likes));
        assertNull(value("articles/" + alias + "/likes/" + uid));
    }

    @Test
    public void guestCommentsUnderGuestName() {
        // The email passed here differs from both the comment name and the Firebase email that the
        // assertions below expect.
        signedInUser("guest _7f3a9c@app-guests.example", "7f3a9c");
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);
        pager.findViewById(R.id.perpective_switch_btn).performClick();
        View view = Reader.shown(pager).getView();

        view.findViewById(R.id.comment_article).performClick();
        // Before any comment is posted, the open comments panel shows its empty-state text.
        assertTrue(shows(pager, "No comments yet"));
        ((EditText) view.findViewById(R.id.comment_input)).setText("First!");
        view.findViewById(R.id.post_coment).performClick();
        Reader.advance(300);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.comments_recycler);
        assertTrue(texts(list.getChildAt(0)).contains("guest_7f3a9c"));
        assertEquals("7f3a9c@app-guests.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void basicAccountSeesPremiumBlockAndAdPages() {
        signedInUser("reader@example.com", "password1");
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);
        pager.findViewById(R.id.perpective_switch_btn).performClick();
        View view = Reader.shown(pager).getView();

        // With nothing in the purchase list, the account is basic and gets the premium block.
        // Tapping its title must start GetPremium, which is read from the pager's started
        // activities.
        assertEquals(View.VISIBLE, view.findViewById(R.id.premium_ad_title).getVisibility());
        assertEquals("Only $2.99 / month", text(view, R.id.premium_ad_price));
        view.findViewById(R.id.premium_ad_title).performClick();
        Intent premium = shadowOf(pager).getNextStartedActivity();
        assertEquals(GetPremium.class.getName(), premium.getComponent().getClassName());

        // An ad page before the sixth article; the ad service fills none.
        Reader.pages(pager).setCurrentItem(5);
        // The 700 ms lets the pager build the page at position 5 and lets the ad request finish
        // before the adapter's registered fragments are read.
        Reader.advance(700);
        ArticlePagerAdapter adapter = (ArticlePagerAdapter) Reader.pages(pager).getAdapter();
        assertTrue(adapter.getRegisteredFragment(5) instanceof AdFragment);
        View ad = adapter.getRegisteredFragment(5).getView();
        assertEquals("[Sponsored, Basic account is ad sponsored. Only premium users can remove ads., Hide Ads]", texts(ad).toString());
        // While an ad page is shown, the article action buttons are hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.action_buttons).getVisibility());
        // Hide Ads opens an offer dialog, found as the latest dialog shown. The page after the ad
        // page must be an article again.
        ad.findViewById(R.id.hide_ads).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("Hide Ads"));
        assertFalse(adapter.getRegisteredFragment(6) instanceof AdFragment);
    }

    /**
     * Reads a TextView's text by id; a view of another type would throw ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the comments database holds at the path (maps, strings, booleans), or null. */
    private static Object value(String path) {
        // The one-element array carries the value out of the anonymous listener. The helper relies
        // on onDataChange having run before addValueEventListener returns, since the listener is
        // removed at once; if it has not run, the helper returns null, the same as for an empty
        // path.
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(listener);
        FirebaseDatabase.getInstance().getReference().child(path).removeEventListener(listener);
        return value[0];
    }
}
