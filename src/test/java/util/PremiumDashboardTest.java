/*
 * Checks the dashboard for a user whose purchase list holds the premium item before sign-in: the
 * buy-premium menu item is hidden, no feed article has item type 9876 and the dashboard starts no
 * other activity. The static purchase list is not among the classes that JobTest resets, so the
 * @After hook empties it; otherwise premium would carry into the next test in this JVM.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.newstab.R;

import org.junit.After;
import org.junit.Test;

import activities.AppController;
import activities.MainActivity;
import dashboard.FeedFragmentMaterial;
import model.Article;
import support.DashboardJobs;

/**
 * The dashboard's menu and feed lists for a premium user (the store reports the subscription): no upgrade entry, no ad rows.
 */
public class PremiumDashboardTest extends DashboardJobs {

    @After
    public void forgetPurchase() {
        IabHelper.sOwnedPurchases.clear();
    }

    @Test
    public void premiumSeesNoUpgradeAndNoAds() {
        // The purchase is added before the dashboard is built, so the list already holds it while
        // the dashboard starts.
        IabHelper.sOwnedPurchases.add(new Purchase(AppController.SKU_PREMIUM, System.currentTimeMillis(), true));
        signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        FeedFragmentMaterial list = feedList(main);
        assertFalse(menuItem(main, R.id.buy_premium).isVisible());
        for (Article article : list.getArticles()) {
            assertFalse(article.getItemType() == 9876);
        }
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }
}
