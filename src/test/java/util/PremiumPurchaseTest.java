/*
 * Takes a signed-in basic user from the dashboard's buy-premium menu item to GetPremium, makes the
 * static purchase list hold the premium item and taps the purchase button. It then checks the
 * result in three places, each opened from the same dashboard after the purchase screen finishes:
 * the toolbar menu, Settings (the ads switch and its preference) and the profile page.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.newstab.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import activities.AppController;
import activities.GetPremium;
import activities.MainActivity;
import activities.ProfilePage;
import activities.Settings;
import support.JobTest;

/**
 * The premium offer, bought: the billing stand-in, told here that the store now reports the purchase, ends the
 * purchase flow with it; premium turns on, the ads can be switched off and the upgrade entries hide.
 */
public class PremiumPurchaseTest extends JobTest {

    /**
     * The purchase list is static and not among the classes JobTest resets, so a purchase left in
     * it would make the next test in this JVM start as premium.
     */
    @After
    public void storeSellsNothing() {
        IabHelper.sOwnedPurchases.clear();
    }

    /**
     * Depth-first search that returns the first Toolbar in the tree, or null if there is none; it
     * lets the test read the menu that the window actually inflated.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void purchaseTurnsPremiumOnAndHidesUpgrades() {
        signedInUser("ann@example.com", "password1");
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isFts", false).commit();
        MainActivity main = openDashboard();
        assertTrue(shadowOf(main).clickMenuItem(R.id.buy_premium));
        GetPremium premium = next(main, GetPremium.class);
        settle(200);

        // The purchase is added only after GetPremium has opened, so the screen starts for a basic
        // account and the click then finds the owned purchase.
        IabHelper.sOwnedPurchases.add(new Purchase(AppController.SKU_PREMIUM, System.currentTimeMillis(), true));
        premium.findViewById(R.id.try_premium).performClick();
        assertTrue(AppController.isPremiumAccount());
        assertEquals("Premium is now active. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(premium.isFinishing());

        // The menu is rebuilt so its items reflect the new premium state, and settle lets the
        // looper run the rebuild before the item is read.
        main.invalidateOptionsMenu();
        settle(100);
        assertFalse(toolbar(main.getWindow().getDecorView()).getMenu().findItem(R.id.buy_premium).isVisible());
        main.findViewById(R.id.settings).performClick();
        Settings settings = next(main, Settings.class);
        assertEquals(View.GONE, settings.findViewById(R.id.buy_premium).getVisibility());
        CompoundButton disableAds = (CompoundButton) settings.findViewById(R.id.disable_ads);
        // After the purchase the switch starts checked and shouldLoadAd is false. One click
        // unchecks it and writes disable_ads false; the read uses true as its default, so a
        // missing key would fail the check. Ads then load again.
        assertTrue(disableAds.isChecked());
        assertFalse(AppController.shouldLoadAd());
        disableAds.performClick();
        assertFalse(context().getSharedPreferences("settingsPrefs", 0).getBoolean("disable_ads", true));
        assertTrue(AppController.shouldLoadAd());

        main.findViewById(R.id.account_info).performClick();
        ProfilePage profile = next(main, ProfilePage.class);
        assertEquals("Premium account", ((TextView) profile.findViewById(R.id.account_info)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.buy_premium).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.upgrade).getVisibility());
    }
}
