/*
 * Drives the premium offer screen from its three entry points and checks which buttons and prices
 * each one shows. Each test signs a user in, opens the dashboard and follows the started activity
 * to GetPremium. It lets the screen settle and then clicks a purchase button. That purchase ends
 * with the "Purchase not completed" toast, and the account stays non-premium. The India test sets
 * the SIM country before anything opens, so the offer is built for that country.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.JobTest;

/**
 * The premium offer, in each variant the code shows, opened where the program opens it;
 * a purchase through the billing stand-in ends unpaid. (That a reported purchase turns premium on
 * is util.PremiumPurchaseTest: only the billing package may make the stand-in report one.)
 */
public class GetPremiumTest extends JobTest {

    /**
     * When premiumOfferSeen is true, "isFts" is written false before the dashboard opens. When it
     * is false the flag is left alone, and the first test expects the dashboard itself to start
     * GetPremium without any click.
     */
    private static MainActivity dashboard(boolean premiumOfferSeen) {
        signedInUser("ann@example.com", "password1");
        if (premiumOfferSeen) {
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isFts", false).commit();
        }
        return openDashboard();
    }

    @Test
    public void firstOpeningOffersTheTrialAndAPurchaseStaysUnpaid() {
        MainActivity main = dashboard(false);
        GetPremium premium = next(main, GetPremium.class);
        settle(200);
        assertTrue(screen(premium).toString(), shows(premium, "Try Premium") && shows(premium, "No thanks"));
        assertTrue(shows(premium, "Get the most of your NewsTab"));
        assertFalse(shows(premium, "/month"));
        // The read defaults to true, so false here means opening the offer stored the flag as
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("isFts", true));

        premium.findViewById(R.id.try_premium).performClick();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.isPremiumAccount());
        // Ads stay on because the failed purchase left the account non-premium.
        assertTrue(AppController.shouldLoadAd());
        assertFalse(premium.isFinishing());

        // Declining is the only way shown to close this first-time offer; the purchase click alone
        // kept it open.
        premium.findViewById(R.id.no_thanks_lin).performClick();
        assertTrue(premium.isFinishing());
        // After declining, the settings screen still offers the purchase as a visible button.
        main.findViewById(R.id.settings).performClick();
        Settings settings = next(main, Settings.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.buy_premium).getVisibility());
    }

    @Test
    public void menuOffersMonthlyAndHalfPrice() {
        MainActivity main = dashboard(true);
        assertTrue(shadowOf(main).clickMenuItem(R.id.buy_premium));
        GetPremium premium = next(main, GetPremium.class);
        settle(200);
        assertTrue(screen(premium).toString(), shows(premium, "Try Premium at half price") && shows(premium, "Try Premium"));
        assertTrue(shows(premium, "for only $2.99/month"));
        // "No thanks" belongs only to the first-time offer and not to the menu's offer.
        assertFalse(shows(premium, "No thanks"));

        premium.findViewById(R.id.try_premium_50).performClick();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.isPremiumAccount());
    }

    @Test
    public void indiaIsOfferedLifetimeOnly() {
        // Setting the SIM country to "in" before the dashboard opens turns the offer into a
        // lifetime-only price with no "Try Premium" choice.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        MainActivity main = dashboard(true);
        main.findViewById(R.id.account_info).performClick();
        ProfilePage profile = next(main, ProfilePage.class);
        profile.findViewById(R.id.upgrade).performClick();
        GetPremium premium = next(profile, GetPremium.class);
        settle(200);
        assertTrue(screen(premium).toString(), shows(premium, "Get Premium for life"));
        assertTrue(shows(premium, "for only $5.59"));
        assertFalse(shows(premium, "Try Premium"));

        premium.findViewById(R.id.try_premium_lifetime).performClick();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.isPremiumAccount());
    }
}
