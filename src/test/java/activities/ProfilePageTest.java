/*
 * Drives the profile screen through every account action it offers, checking screen text, toasts,
 * stored preferences and the test server's account data after each one. Tests start from
 * dashboardOf and open ProfilePage by clicking a drawer view. Server replies arrive later, so
 * waitFor polls for a view's text or a server value before the assertions run. Every read of
 * server data holds the server object's monitor. Sign-out and deletion both end on SignIn, and the
 * password test signs back in with the new password. NATIVE graphics mode lets real bitmaps be
 * encoded, decoded and measured.
 */
package activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import support.JobTest;

/**
 * The profile screen, opened from the dashboard drawer's avatar or name: password, e-mail,
 * an e-mail login for a guest, the profile picture, Twitter, sign out and account deletion.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePageTest extends JobTest {

    /**
     * The e-mail every test except the guest test signs in with; it is also the key of the
     * per-account markers in the default preferences.
     */
    private static final String EMAIL = "ann@example.com";

    /** An e-mail user signed in on the device, on the dashboard, with the first premium offer seen. */
    private static MainActivity dashboardOf(String email, String password) {
        // The "TokenKey" provider value is what the profile reads back as "via Email", and "isFts"
        // false keeps the first-time offer from opening over the dashboard.
        signedInUser(email, password);
        context().getSharedPreferences("TokenKey", 0).edit()
                .putString("provider", context().getString(R.string.email_provider)).commit();
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isFts", false).commit();
        return openDashboard();
    }

    /**
     * Clicks the given dashboard view and returns the ProfilePage it started; both the avatar and
     * the account info view lead there.
     */
    private static ProfilePage openProfile(MainActivity main, int view) {
        main.findViewById(view).performClick();
        return next(main, ProfilePage.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's current text by id as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view's text equals the expected text exactly; the quoted text describes what
     * is being awaited.
     */
    private static void waitForText(final Activity activity, final int id, final String text) {
        waitFor("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, id).equals(text);
            }
        });
    }

    @Test
    public void changedPasswordSignsInAfterSignOut() {
        MainActivity main = dashboardOf(EMAIL, "password1");
        ProfilePage profile = openProfile(main, R.id.profile_pic);
        // The message is the screen's full text, shown when either check fails.
        assertTrue(screen(profile).toString(), shows(profile, EMAIL) && shows(profile, "via Email"));

        ((View) profile.findViewById(R.id.profile_password).getParent()).performClick();
        type(profile, R.id.current_password_1, "password1");
        type(profile, R.id.new_password_1, "password2");
        type(profile, R.id.confirm_new_password_1, "password2");
        profile.findViewById(R.id.done_password_change).performClick();
        // The row showing the new password means the server accepted the change; only after that
        // are the toast and the hidden form checked.
        waitForText(profile, R.id.profile_password, "password2");
        assertEquals("Password successfully changed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(R.id.change_password_cont).getVisibility());
        synchronized (server) {
            assertEquals("password2", server.data.account(EMAIL).getPassword());
        }

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the test check that signing out clears all of them.
        notifications.notify(7, new Notification.Builder(context(), "digests").setContentTitle("Digest").build());
        profile.findViewById(R.id.sign_out).performClick();
        assertEquals(0, shadowOf(notifications).size());
        SharedPreferences token = context().getSharedPreferences("TokenKey", 0);
        // The read defaults to true, so false means sign-out stored the flag as off.
        assertFalse(token.getBoolean("isTokenRemembered", true));
        // Sign-out leaves an "acc_signed_out" marker keyed by the account's e-mail.
        assertEquals("acc_signed_out", PreferenceManager.getDefaultSharedPreferences(context()).getString(EMAIL, ""));
        SignIn signIn = next(profile, SignIn.class);
        assertTrue(screen(signIn).toString(), shows(signIn, "Continue with email"));
        // This click opens the e-mail login form.
        signIn.findViewById(R.id.newstab_log_in).performClick();
        type(signIn, R.id.email, EMAIL);
        type(signIn, R.id.password, "password2");
        signIn.findViewById(R.id.sign_in_button).performClick();
        final SignIn signingIn = signIn;
        // Sign-in waits on the server, so the test polls for the next started activity before
        // following it to the dashboard.
        waitFor("the dashboard to open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(signingIn).peekNextStartedActivity() != null;
            }
        });
        next(signIn, MainActivity.class);
        // The new sign-in remembers the token again and stores the new password in "TokenKey".
        assertTrue(token.getBoolean("isTokenRemembered", false));
        assertEquals("password2", token.getString("password", ""));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        MainActivity main = dashboardOf(EMAIL, "password1");
        ProfilePage profile = openProfile(main, R.id.account_info);

        ((View) profile.findViewById(R.id.profile_password).getParent()).performClick();
        type(profile, R.id.current_password_1, "not-my-password");
        type(profile, R.id.new_password_1, "password2");
        type(profile, R.id.confirm_new_password_1, "password2");
        profile.findViewById(R.id.done_password_change).performClick();
        // The error text appears only after the server has answered, so everything below is
        // checked after the refusal.
        waitForText(profile, R.id.error_change_password, "Incorrect password.");

        // The form stays open, and the row, the stored password and the server all keep the old
        // password.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.change_password_cont).getVisibility());
        assertEquals("password1", text(profile, R.id.profile_password));
        assertEquals("password1", context().getSharedPreferences("TokenKey", 0).getString("password", ""));
        synchronized (server) {
            assertEquals("password1", server.data.account(EMAIL).getPassword());
        }
    }

    @Test
    public void changedEmailIsShownAndTakenEmailRefused() {
        // A second account makes the first address tried below already taken.
        setUpAccount("bob@example.com", "password9");
        MainActivity main = dashboardOf(EMAIL, "password1");
        ProfilePage profile = openProfile(main, R.id.account_info);

        ((View) profile.findViewById(R.id.profile_email).getParent()).performClick();
        // The taken address is typed with a capital first letter and is still refused, so the
        // taken check ignores case; the error repeats the address as typed.
        type(profile, R.id.new_email, "Bob@example.com");
        type(profile, R.id.current_password, "password1");
        profile.findViewById(R.id.done_change_email).performClick();
        waitForText(profile, R.id.error_change_email, "Email Bob@example.com is already taken.");
        assertEquals(EMAIL, text(profile, R.id.profile_email));

        // The current password typed before is still in its field, so only the address is changed.
        type(profile, R.id.new_email, "ann.new@example.com");
        profile.findViewById(R.id.done_change_email).performClick();
        waitForText(profile, R.id.profile_email, "ann.new@example.com");
        assertEquals("ann.new@example.com", text(profile, R.id.user_email));
        assertEquals("Email successfully changed", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // The account moves to the new address with its password, and the other account keeps
            // its own password.
            assertNull(server.data.account(EMAIL));
            assertEquals("password1", server.data.account("ann.new@example.com").getPassword());
            assertEquals("password9", server.data.account("bob@example.com").getPassword());
        }
    }

    @Test
    public void guestCreatesAnEmailLogin() {
        // A guest account's login; the dashboard and the profile show it only as "Guest".
        String guest = "guest _4f2a@app-guests.example";
        signedInUser(guest, "4f2a");
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isFts", false).commit();
        MainActivity main = openDashboard();
        assertEquals("Guest", text(main, R.id.userName));
        ProfilePage profile = openProfile(main, R.id.account_info);
        assertEquals("Guest", text(profile, R.id.user_email));
        assertEquals("Signed in as Guest", text(profile, R.id.account_type));
        // A guest has no password row.
        assertEquals(View.GONE, ((View) profile.findViewById(R.id.profile_password).getParent()).getVisibility());

        // Opens the form that attaches an e-mail login to the guest account.
        profile.findViewById(R.id.creae_local_account).performClick();
        type(profile, R.id.email_2, "gina@example.com");
        type(profile, R.id.password_2, "password3");
        type(profile, R.id.confirm_password_2, "password3");
        profile.findViewById(R.id.done_assign_account).performClick();
        // The profile's e-mail row changing means the server accepted the new login.
        waitForText(profile, R.id.profile_email, "gina@example.com");

        assertEquals("gina@example.com", text(profile, R.id.user_email));
        assertEquals("via Email", text(profile, R.id.account_type));
        assertEquals(View.GONE, profile.findViewById(R.id.creae_local_account).getVisibility());
        // The stored provider switches to the e-mail provider.
        assertEquals("via Email", context().getSharedPreferences("TokenKey", 0).getString("provider", ""));
        synchronized (server) {
            // On the server the guest account is replaced by the new e-mail account, not kept
            // beside it.
            assertNull(server.data.account(guest));
            assertEquals("password3", server.data.account("gina@example.com").getPassword());
        }
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndShown() throws Exception {
        MainActivity main = dashboardOf(EMAIL, "password1");
        final ProfilePage profile = openProfile(main, R.id.profile_pic);

        // A 96x64 picture is wider than tall, so its crop must differ from the original.
        pickPhoto(profile, 96, 64);
        // The upload is done once the server account has a picture URL.
        waitFor("the picture to be chosen on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return server.data.account(EMAIL).getProfilePictureUrl() != null;
                }
            }
        });

        // Cropped to a circle: the 96x64 picture, sampled down, becomes a square.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) profile.findViewById(R.id.profile_image))
                .getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        // The crop is kept as profile.jpg in the app's "imageDir" directory, and its bytes must
        // match what the server serves at the URL.
        File kept = new File(context().getDir("imageDir", 0), "profile.jpg");
        String url;
        synchronized (server) {
            url = server.data.account(EMAIL).getProfilePictureUrl();
        }
        // The app's current user holds the same URL as the server.
        assertEquals(url, AppController.getUser_2().getProfilePictureUrl());
        InputStream served = new URL(url).openStream();
        assertArrayEquals(java.nio.file.Files.readAllBytes(kept.toPath()), readAll(served));

        // A square picture is its own crop; it is kept and uploaded whole all the same.
        final String first = url;
        pickPhoto(profile, 64, 64);
        waitFor("the square picture on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return !first.equals(server.data.account(EMAIL).getProfilePictureUrl());
                }
            }
        });
        byte[] square = java.nio.file.Files.readAllBytes(kept.toPath());
        // The kept file decodes to 4 pixels wide, so the 64-pixel square was sampled down by a
        // factor of 16 before it was saved.
        assertEquals(4, BitmapFactory.decodeByteArray(square, 0, square.length).getWidth());

        // Back on the dashboard the drawer shows the new picture.
        shadowOf(main).receiveResult(new Intent(main, ProfilePage.class), Activity.RESULT_CANCELED, null);
        // After the canceled result from the profile reaches the dashboard, the drawer avatar
        // becomes a RoundImage once the new picture loads.
        final ImageView drawerPicture = (ImageView) main.findViewById(R.id.profile_pic);
        waitFor("the drawer picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawerPicture.getDrawable() instanceof daltador.views.RoundImage;
            }
        });
    }

    @Test
    public void twitterConnectsAndDisconnects() {
        MainActivity main = dashboardOf(EMAIL, "password1");
        ProfilePage profile = openProfile(main, R.id.account_info);
        assertEquals("Not connected", text(profile, R.id.twitter_account_is_connected));

        ((View) profile.findViewById(R.id.twitter_account).getParent()).performClick();
        // The extras carry the token, secret, user id and user name, as they do in the dashboard's
        // Twitter test.
        Intent result = new Intent().putExtra("twitter_token", "tw-token").putExtra("twitter_secret", "tw-secret")
                .putExtra("twitter_user_id", 42L).putExtra("twitter_user_name", "annreads");
        // Delivers the result under request code 140, the code the profile handles as the Twitter
        // sign-in.
        shadowOf(profile).callOnActivityResult(140, Activity.RESULT_OK, result);
        waitForText(profile, R.id.twitter_account_is_connected, "Connected");
        assertEquals("annreads", text(profile, R.id.twitter_account));
        // Connecting also adds a section named "Twitter" to the server account and stores the
        // "social:2" setting.
        waitFor("the Twitter section", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return server.data.account(EMAIL).getSections().toString().contains("\"Twitter\"");
                }
            }
        });
        synchronized (server) {
            assertTrue(server.data.account(EMAIL).getSettings().containsKey("social:2"));
        }

        ((View) profile.findViewById(R.id.twitter_account).getParent()).performClick();
        // Clicking the connected row asks to disconnect, and the positive button confirms it.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForText(profile, R.id.twitter_account_is_connected, "Not connected");
        // AppController reports social account 2 as not connected, and the server drops the
        // "social:2" setting.
        assertFalse(AppController.checkIfSocialAccountIsConnected(2));
        synchronized (server) {
            assertFalse(server.data.account(EMAIL).getSettings().containsKey("social:2"));
        }
    }

    @Test
    public void deletedAccountIsGoneAndSignInOpens() {
        MainActivity main = dashboardOf(EMAIL, "password1");
        // A saved settings value lets the test check that deletion clears "settingsPrefs".
        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("hideReadArticles", true).commit();
        final ProfilePage profile = openProfile(main, R.id.account_info);

        profile.findViewById(R.id.delete_account).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirmation dialog's message must mention deleting the account.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("delete your account"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion waits on the server, so the test polls for SignIn to start.
        waitFor("SignIn to open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(profile).peekNextStartedActivity() != null;
            }
        });

        SignIn signIn = next(profile, SignIn.class);
        assertTrue(screen(signIn).toString(), shows(signIn, "Continue with email"));
        // Deletion leaves an "acc_del" marker for the e-mail, forgets the token, clears the saved
        // settings and removes the server account.
        assertEquals("acc_del", PreferenceManager.getDefaultSharedPreferences(context()).getString(EMAIL, ""));
        assertFalse(context().getSharedPreferences("TokenKey", 0).getBoolean("isTokenRemembered", true));
        assertFalse(context().getSharedPreferences("settingsPrefs", 0).contains("hideReadArticles"));
        synchronized (server) {
            assertNull(server.data.account(EMAIL));
        }
    }

    /** Picks a blue picture of the given size from the gallery, as the profile picture. */
    private static void pickPhoto(ProfilePage profile, int width, int height) throws java.io.IOException {
        // Writes a blue PNG of the given size to the cache, then answers the profile's picker with
        // that file.
        File picked = new File(context().getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picked);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        profile.findViewById(R.id.add_profile_image).performClick();
        // The profile starts a chooser for a result, and the chooser's EXTRA_INTENT must be a pick
        // action.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result is sent back against the chooser's intent, carrying the file URI as its data.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 at its end, then closes the
     * stream and returns the bytes.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
