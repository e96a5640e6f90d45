/*
 * Exercises SignIn, the launcher activity, under Robolectric against the server object inherited
 * from JobTest. Before each test the device's ANDROID_ID is set. Tests then drive views by id
 * through the click and type helpers, and check both the intent SignIn starts and the accounts,
 * tokens and reset links held in server.data. Success paths end in dashboardStartedBy, which waits
 * for the MainActivity intent and requires its isFirstTimeOpened extra. Refusal paths wait for an
 * error view to become visible. Server state is read only inside synchronized (server) blocks, and
 * the token stored in the TokenKey preferences links the device to a server account.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.newstab.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Data;
import support.JobTest;

/**
 * The launcher's SignIn routes a signed-in user to the dashboard, shows the onboarding
 * slides, signs in a guest, an e-mail, Google or Facebook user, resets a password from the mailed
 * link, and does the first-time setup on the server before the dashboard opens.
 */
public class SignInJobsTest extends JobTest {

    /**
     * Written as the device's ANDROID_ID before every test. The guest account's address and
     * password are derived from it.
     */
    private static final String DEVICE = "5e1f00d2a3b4c5d6";
    private static final String GUEST = "guest _" + DEVICE + "@app-guests.example";
    /** The request code under which the Facebook login's result comes back. */
    private static final int FACEBOOK_LOGIN = 64206;

    @Before
    public void setDeviceId() {
        // Runs in @Before, so every test sees the same id, including tests that never use a guest.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void signedInUserGoesStraightToDashboard() {
        signedInUser("reader@mail.example", "secret-pass");
        final MainActivity main = openDashboard();
        waitFor("the user's feeds", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, "Deep-sea survey maps a new coral ridge");
            }
        });
        // Exactly one account exists, and the token the device holds is a key the server knows.
        synchronized (server) {
            assertEquals(1, server.data.accounts.size());
            assertTrue(server.data.tokens.containsKey(token()));
        }
    }

    @Test
    public void onboardingGetStartedSetsUpAGuest() {
        SignIn signIn = launch();
        ViewPager slides = (ViewPager) signIn.findViewById(R.id.slides_pager);
        // There are five slides. setCurrentItem(4) jumps to index 4, the last slide, where the
        // get-started button is clicked.
        assertEquals(5, slides.getAdapter().getCount());
        assertTrue(shows(signIn, "Welcome to NewsTab"));
        slides.setCurrentItem(4);
        click(signIn, R.id.get_started_slides);
        assertTrue(shows(signIn, "Setting up your news"));
        dashboardStartedBy(signIn);
        Data.Account guest = account(GUEST);
        assertTrue(guest.isFtsDone());
        // subList(2, 5) takes the sections at indexes 2, 3 and 4, the ones after the first two.
        // Compare the full list [Home, Pinned, News, Tech, Culture] in
        // firstSignInSetsUpTheAccount.
        assertEquals("[News, Tech, Culture]", sectionNames(guest).subList(2, 5).toString());
    }

    @Test
    public void continueAsGuestSignsUpANewGuest() {
        SignIn signIn = welcome();
        click(signIn, R.id.continue_as_guest);
        dashboardStartedBy(signIn);
        Data.Account guest = account(GUEST);
        // The guest's password is the device id itself, and setup gives the account the region US.
        assertEquals(DEVICE, guest.getPassword());
        assertTrue(guest.isFtsDone());
        assertEquals("US", guest.getRegionCode());
    }

    @Test
    public void emailSignUpSignsInAndSetsUp() {
        SignIn signIn = welcome();
        click(signIn, R.id.newstab_log_in);
        type(signIn, R.id.email1, "new.reader@mail.example");
        type(signIn, R.id.password1, "long-password");
        type(signIn, R.id.re_password1, "long-password");
        click(signIn, R.id.sign_up_button);
        dashboardStartedBy(signIn);
        Data.Account account = account("new.reader@mail.example");
        assertEquals("long-password", account.getPassword());
        assertTrue(account.isFtsDone());
        // signedInAs looks the account up by the stored token. assertSame requires the very
        // Account object the server holds, not just an equal one.
        assertSame(account, signedInAs());
    }

    @Test
    public void googleSignInExchangesTheToken() {
        SignIn signIn = welcome();
        click(signIn, R.id.googleplus_log_in);
        // The Google button starts an activity for a result. The test answers that same request
        // with a result intent carrying id, e-mail, id token and name.
        Intent request = shadowOf(signIn).getNextStartedActivity();
        Intent result = new Intent().putExtra("google_id", "g-1001").putExtra("google_email", "ada@gmail.example")
                .putExtra("google_id_token", "id-token-1").putExtra("google_name", "Ada");
        shadowOf(signIn).receiveResult(request, Activity.RESULT_OK, result);
        dashboardStartedBy(signIn);
        Data.Account account = account("ada@gmail.example");
        // The link is stored under the key social:4 with the value "4:" plus the Google id, here
        // "4:g-1001". The provider is remembered locally as "via Google".
        assertEquals("4:g-1001", account.getSettings().get("social:4"));
        assertTrue(account.isFtsDone());
        assertEquals("via Google", prefs().getString("provider", ""));
    }

    @Test
    public void facebookSignInWithoutEmailAsksForOne() {
        SignIn signIn = welcome();
        click(signIn, R.id.facebook_log_in);
        // The result is delivered directly through onActivityResult with the Facebook request
        // code. Because the intent has no fb_email, the app must ask for an address before it
        // starts any screen.
        signIn.onActivityResult(FACEBOOK_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("fb_token", "fb-token-1").putExtra("fb_user_id", "77001").putExtra("fb_name", "Bo"));
        waitFor("the e-mail step", shown(signIn, R.id.facebookChangeEmailCont));
        assertTrue(shows(signIn, "Please give an email for your account"));
        assertNull(shadowOf(signIn).peekNextStartedActivity());
        type(signIn, R.id.facebook_new_email, "bo@mail.example");
        click(signIn, R.id.facebook_email_change_complete);
        dashboardStartedBy(signIn);
        Data.Account account = account("bo@mail.example");
        assertNull(account("77001@facebook.com"));
        assertEquals("3:77001", account.getSettings().get("social:3"));
        assertTrue(account.isFtsDone());
    }

    @Test
    public void forgotPasswordMailsAResetLink() {
        setUpAccount("reader@mail.example", "old-password");
        SignIn signIn = signInForm();
        click(signIn, R.id.forget_pass);
        type(signIn, R.id.email_reset, "reader@mail.example");
        click(signIn, R.id.reset_button);
        waitFor("the mail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("We sent you an email. Please check your inbox", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertEquals(1, server.data.resetLinks.size());
            // Exactly one link is mailed, recognizable by its ChangePassword?payload= part. Other
            // tests open such a link as a VIEW intent.
            assertTrue(server.data.resetLinks.get(0).contains("ChangePassword?payload="));
        }
    }

    @Test
    public void resetLinkSetsANewPasswordToSignInWith() {
        setUpAccount("reader@mail.example", "old-password");
        SignIn signIn = openResetLink(mailResetLink("reader@mail.example"));
        // Opened from the reset link, SignIn shows the change-password form and does not offer the
        // guest option.
        assertTrue(shows(signIn, "Choose a new password"));
        assertFalse(shows(signIn, "Continue as guest"));
        changePassword(signIn, "brand-new-pass");
        waitFor("the change", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return "brand-new-pass".equals(account("reader@mail.example").getPassword());
                }
            }
        });
        // the screen itself goes back to the sign-in form, its spinner stopped
        waitFor("the sign-in form", shown(signIn, R.id.signInCont));
        // The toast and the stopped spinner are checked only after the server holds the new
        // password and the form has returned.
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signIn.findViewById(R.id.change_password_progress_bar).getVisibility());
        click(signIn, R.id.back_to_sign_in_1);
        assertTrue(shows(signIn, "Forgot password?"));
        type(signIn, R.id.email, "reader@mail.example");
        type(signIn, R.id.password, "brand-new-pass");
        click(signIn, R.id.sign_in_button);
        dashboardStartedBy(signIn);
    }

    @Test
    public void firstSignInSetsUpTheAccount() {
        // The account is made directly on the server, so setup has not run yet. Compare
        // finishedSetupIsNotRedone, where an account from setUpAccount keeps its four sections.
        synchronized (server) {
            server.data.createAccount("fresh@mail.example", "fresh-password");
        }
        SignIn signIn = signInForm();
        type(signIn, R.id.email, "fresh@mail.example");
        type(signIn, R.id.password, "fresh-password");
        click(signIn, R.id.sign_in_button);
        dashboardStartedBy(signIn);
        Data.Account account = account("fresh@mail.example");
        assertTrue(account.isFtsDone());
        assertEquals("US", account.getRegionCode());
        // Setup adds Culture after the existing sections and marks ftsDone both on the server and
        // in the local TokenKey prefs.
        assertEquals("[Home, Pinned, News, Tech, Culture]", sectionNames(account).toString());
        assertTrue(prefs().getBoolean("ftsDone", false));
        assertTrue(signIn.isFinishing());
    }

    // rules the jobs rest on

    @Test
    public void slidesSignInShowsTheOptionsWithoutAnAccount() {
        // Leaving the slides records isShown in WelcomeSlides, which is the same flag welcome()
        // sets in advance to skip them. No account is created on this path.
        SignIn signIn = launch();
        click(signIn, R.id.sign_in_slides);
        assertTrue(shows(signIn, "Continue with Facebook"));
        assertEquals(View.GONE, signIn.findViewById(R.id.onboarding_cont).getVisibility());
        assertTrue(context().getSharedPreferences("WelcomeSlides", 0).getBoolean("isShown", false));
        synchronized (server) {
            assertTrue(server.data.accounts.isEmpty());
        }
    }

    @Test
    public void returningGuestSignsInWithoutSigningUpAgain() {
        // A guest for this device already exists, so continuing as guest signs into it. The
        // account count stays at 1 and the stored token maps to that same object.
        setUpAccount(GUEST, DEVICE);
        SignIn signIn = welcome();
        click(signIn, R.id.continue_as_guest);
        dashboardStartedBy(signIn);
        synchronized (server) {
            assertEquals(1, server.data.accounts.size());
        }
        assertSame(account(GUEST), signedInAs());
    }

    @Test
    public void finishedSetupIsNotRedone() {
        setUpAccount("reader@mail.example", "reader-password");
        SignIn signIn = signInForm();
        type(signIn, R.id.email, "reader@mail.example");
        type(signIn, R.id.password, "reader-password");
        click(signIn, R.id.sign_in_button);
        dashboardStartedBy(signIn);
        // No Culture is added, because the account from setUpAccount was already set up.
        assertEquals("[Home, Pinned, News, Tech]", sectionNames(account("reader@mail.example")).toString());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        setUpAccount("reader@mail.example", "reader-password");
        SignIn signIn = signInForm();
        type(signIn, R.id.email, "reader@mail.example");
        type(signIn, R.id.password, "not-the-password");
        click(signIn, R.id.sign_in_button);
        waitFor("the refusal", shown(signIn, R.id.errorSingIn));
        assertTrue(shows(signIn, "You are using incorrect user name or password."));
        assertNull(shadowOf(signIn).peekNextStartedActivity());
        // token() defaults to "", so an empty result means no token was saved.
        assertEquals("", token());
    }

    @Test
    public void signUpWithAKnownEmailIsRefused() {
        setUpAccount("reader@mail.example", "reader-password");
        // Capital R: the sign-up is refused even though the known account is lower-case, so the
        // e-mail match ignores case. The existing password stays unchanged.
        SignIn signIn = signUpWith("Reader@mail.example", "other-password");
        waitFor("the refusal", shown(signIn, R.id.accountExistsCont));
        assertTrue(shows(signIn, "An account with this email already exists."));
        assertEquals("reader-password", account("reader@mail.example").getPassword());

        synchronized (server) {
            // An account with a null password stands for a social-only account. Signing up with
            // its e-mail gets a different message and leaves the password null.
            server.data.createAccount("social@mail.example", null);
        }
        signIn = signUpWith("social@mail.example", "other-password");
        waitFor("the refusal", shown(signIn, R.id.errorSingUp));
        assertTrue(shows(signIn, "This e-mail is registered with a social account. Sign in with it."));
        assertNull(account("social@mail.example").getPassword());
    }

    @Test
    public void emptyOrInvalidFieldsAreRefused() {
        // Each message is checked right after the click with no wait. settle(300) then allows time
        // for any request before the check that no account was made.
        SignIn signIn = signUpWith("", "long-password");
        assertTrue(shows(signIn, "Please use a valid email!"));
        signIn = signUpWith("new.reader@mail.example", "");
        assertTrue(shows(signIn, "Password must consist of at least 8 characters!"));
        type(signIn, R.id.password1, "long-password");
        // The confirmation differs from the password only in its last letter, "passwort".
        type(signIn, R.id.re_password1, "long-passwort");
        click(signIn, R.id.sign_up_button);
        assertTrue(shows(signIn, "Password doesn't match!"));
        settle(300);
        synchronized (server) {
            assertTrue(server.data.accounts.isEmpty());
        }
    }

    @Test
    public void unknownEmailGetsNoResetMail() {
        SignIn signIn = signInForm();
        click(signIn, R.id.forget_pass);
        type(signIn, R.id.email_reset, "nobody@mail.example");
        click(signIn, R.id.reset_button);
        waitFor("the answer", shown(signIn, R.id.error_reset));
        assertTrue(shows(signIn, "There is no account with this e-mail."));
        synchronized (server) {
            assertTrue(server.data.resetLinks.isEmpty());
        }
    }

    @Test
    public void resetLinkWorksOnce() {
        setUpAccount("reader@mail.example", "old-password");
        // The same link is used twice. The second change is refused, and the first new password
        // stays.
        String link = mailResetLink("reader@mail.example");
        changePassword(openResetLink(link), "first-new-pass");
        final SignIn again = openResetLink(link);
        changePassword(again, "second-new-pass");
        waitFor("the refusal", shown(again, R.id.error_change_password));
        assertTrue(shows(again, "This reset link is not valid any more."));
        assertEquals("first-new-pass", account("reader@mail.example").getPassword());
    }

    @Test
    public void facebookWithEmailNeedsNoEmailStep() {
        SignIn signIn = welcome();
        click(signIn, R.id.facebook_log_in);
        signIn.onActivityResult(FACEBOOK_LOGIN, Activity.RESULT_OK, new Intent().putExtra("fb_token", "fb-token-2")
                .putExtra("fb_user_id", "77002").putExtra("fb_name", "Cy").putExtra("fb_email", "cy@mail.example"));
        dashboardStartedBy(signIn);
        assertEquals(View.GONE, signIn.findViewById(R.id.facebookChangeEmailCont).getVisibility());
        assertEquals("3:77002", account("cy@mail.example").getSettings().get("social:3"));
    }

    @Test
    public void guestWhoSignsUpLosesTheGuestAccount() {
        // signedInUser returns the guest's Account, which is compared by identity against the
        // server's token values once the guest has gone.
        Data.Account guest = signedInUser(GUEST, DEVICE);
        SignIn signIn = openedFromGuestSlider();
        click(signIn, R.id.newstab_log_in);
        type(signIn, R.id.email1, "new.reader@mail.example");
        type(signIn, R.id.password1, "long-password");
        type(signIn, R.id.re_password1, "long-password");
        click(signIn, R.id.sign_up_button);
        dashboardStartedBy(signIn);
        waitForGuestToGo();
        synchronized (server) {
            // No token maps to the old guest object any more.
            assertFalse(server.data.tokens.containsValue(guest));
        }
        assertTrue(account("new.reader@mail.example").isFtsDone());
    }

    @Test
    public void guestWhoSignsInToASetUpAccountLosesTheGuestAccount() {
        setUpAccount("reader@mail.example", "reader-password");
        signedInUser(GUEST, DEVICE);
        SignIn signIn = openedFromGuestSlider();
        click(signIn, R.id.newstab_log_in);
        click(signIn, R.id.switch_to_sign_in);
        type(signIn, R.id.email, "reader@mail.example");
        type(signIn, R.id.password, "reader-password");
        click(signIn, R.id.sign_in_button);
        dashboardStartedBy(signIn);
        waitForGuestToGo();
    }

    @Test
    public void setupFromAnExtensionLinkPostsTheExtension() {
        // The launch URL carries ext_id. After setup, extension_id reads "" rather than the null
        // default, so it was written and emptied. The guest's sections include Culture.
        Intent link = launcherIntent().setData(Uri.parse("https://www.site.example/?ext_id=culture-ext"));
        SignIn signIn = Robolectric.buildActivity(SignIn.class, link).setup().get();
        click(signIn, R.id.get_started_slides);
        dashboardStartedBy(signIn);
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(context())
                .getString("extension_id", null));
        assertTrue(sectionNames(account(GUEST)).contains("Culture"));
    }

    // ---------------------------------------------------------------------------------------

    private static SignIn launch() {
        // Every launch goes through launcherIntent, so the activity starts the way the launcher
        // starts it.
        return Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
    }

    /** The launcher's SignIn on a device that has seen the slides: the sign-in options. */
    private static SignIn welcome() {
        // Marking the slides as seen makes SignIn open on the sign-in options. commit is
        // synchronous, so the flag is stored before the activity is built.
        context().getSharedPreferences("WelcomeSlides", 0).edit().putBoolean("isShown", true).commit();
        SignIn signIn = launch();
        assertTrue(shows(signIn, "Continue as guest"));
        return signIn;
    }

    /** The e-mail sign-in form, reached from the sign-in options. */
    private static SignIn signInForm() {
        SignIn signIn = welcome();
        click(signIn, R.id.newstab_log_in);
        click(signIn, R.id.switch_to_sign_in);
        return signIn;
    }

    private static SignIn signUpWith(String email, String password) {
        // Nothing is awaited here. Each caller waits for the view that its own case expects.
        SignIn signIn = welcome();
        click(signIn, R.id.newstab_log_in);
        type(signIn, R.id.email1, email);
        type(signIn, R.id.password1, password);
        type(signIn, R.id.re_password1, password);
        click(signIn, R.id.sign_up_button);
        return signIn;
    }

    private static SignIn openResetLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity returns null when no activity handles the link, and the following field
        // access then throws. This makes the routing of the link part of the test.
        view.setComponent(new android.content.ComponentName(context(),
                context().getPackageManager().resolveActivity(view, 0).activityInfo.name));
        return Robolectric.buildActivity(SignIn.class, view).setup().get();
    }

    private static String mailResetLink(String email) {
        SignIn signIn = signInForm();
        click(signIn, R.id.forget_pass);
        type(signIn, R.id.email_reset, email);
        click(signIn, R.id.reset_button);
        waitFor("the mail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return !server.data.resetLinks.isEmpty();
                }
            }
        });
        synchronized (server) {
            // Returns the newest link, so repeated mailings for one account hand back the latest
            // one.
            return server.data.resetLinks.get(server.data.resetLinks.size() - 1);
        }
    }

    /** SignIn as the guest's slider opens it: the guest's sign-in is not remembered, and the guest account is to go. */
    private static SignIn openedFromGuestSlider() {
        prefs().edit().putBoolean("isTokenRemembered", false).commit();
        // CLEAR_TOP and the shouldDeleteGuestAcc extra are sent together with the
        // isTokenRemembered flag written above.
        Intent intent = new Intent(context(), SignIn.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("shouldDeleteGuestAcc", true);
        return Robolectric.buildActivity(SignIn.class, intent).setup().get();
    }

    private static void waitForGuestToGo() {
        waitFor("the guest to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // account returns null for an address the server does not hold, which is what ends
                // this wait.
                return account(GUEST) == null;
            }
        });
    }

    private static void changePassword(SignIn signIn, String password) {
        type(signIn, R.id.password_change, password);
        type(signIn, R.id.password_change_confirmation, password);
        click(signIn, R.id.change_password_button);
    }

    private static void dashboardStartedBy(final SignIn signIn) {
        // The peek waits without taking the intent. get then removes it, so a later peek in the
        // same test sees only newer starts.
        waitFor("the dashboard to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(signIn).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isFirstTimeOpened", false));
    }

    private static Callable<Boolean> shown(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The id must exist in the activity's layout, or the condition throws instead of
                // returning false.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view without a handler
        // fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static SharedPreferences prefs() {
        // TokenKey holds the stored token together with provider, ftsDone and isTokenRemembered,
        // as the tests read and write them.
        return context().getSharedPreferences("TokenKey", 0);
    }

    private static String token() {
        return prefs().getString("tokenkey", "");
    }

    private static Data.Account account(String email) {
        synchronized (server) {
            return server.data.account(email);
        }
    }

    /** The account whose token the device stored. */
    private static Data.Account signedInAs() {
        synchronized (server) {
            // Returns the Account the server maps to the stored token, or null if that token is
            // unknown.
            return server.data.tokens.get(token());
        }
    }

    private static List<String> sectionNames(Data.Account account) {
        List<String> names = new ArrayList<String>();
        synchronized (server) {
            // Each section is a JSON object with a Name string. It is read under the server lock,
            // like every other read of server state here.
            for (JsonElement section : account.getSections()) {
                names.add(section.getAsJsonObject().get("Name").getAsString());
            }
        }
        return names;
    }
}
