/*
 * Supplies a view pager with a single preview page, which FeedPreviewFragmentMaterial builds from
 * the feed fields captured at construction. Fragments are tracked by position in a SparseArray as
 * the pager creates and destroys them, so callers can reach the live page fragment through
 * getRegisteredFragment.
 */
package oblevex;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class FeedPreviewAdapterMaterial extends FragmentStatePagerAdapter {
    /**
     * Holds only the fragments that currently exist. instantiateItem fills it and destroyItem
     * clears it, so a lookup for a destroyed or never-shown position returns null.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    String feedId, feedUrl, feedTitle, feedDomain, feedIcon;
    boolean isTwitterFeed;
    public FeedPreviewAdapterMaterial(FragmentManager fm, Context context, String feedId, String feedUrl,
                              String feedTitle, String feedDomain, String feedIcon, boolean isTwitterFeed) {

        super(fm);
        this.feedId = feedId;
        this.feedUrl = feedUrl;
        this.feedTitle = feedTitle;
        this.feedDomain = feedDomain;
        this.feedIcon = feedIcon;
        this.isTwitterFeed = isTwitterFeed;

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }



    @Override
    public int getCount() {

        return 1;

    }


    @Override
    public Fragment getItem(int position) {

        // The fragment receives a 1-based number, so the only page, position 0, is created as 1.
        return FeedPreviewFragmentMaterial.getNewInstance(position+1, feedId, feedUrl, feedTitle, feedDomain, feedIcon, isTwitterFeed);

    }

    @Override
    public int getItemPosition(Object object) {

        // Reporting every item as gone makes notifyDataSetChanged rebuild the page rather than
        // keep the existing fragment.
        return POSITION_NONE;

    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {

        return feedTitle;

    }


    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
