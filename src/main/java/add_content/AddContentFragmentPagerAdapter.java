/*
 * Builds the two pages of the add-content pager and keeps a position-to-fragment map of the pages
 * that currently exist. instantiateItem fills the map and destroyItem clears it, so
 * getRegisteredFragment only finds live pages.
 */
package add_content;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pages of AddContent: 0 is AddFeedFragment, 1 is AddSectionFragment.
 */
public class AddContentFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only the fragments that are currently instantiated, keyed by page position.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    int openingOption;

    public AddContentFragmentPagerAdapter(FragmentManager fm, int openingOption) {
        super(fm);
        this.openingOption = openingOption;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // The feed page gets the opening option, which picks the panel it opens with.
        if (position == 0) {
            return AddFeedFragment.getNewInstance(openingOption);
        }
        return AddSectionFragment.getNewInstance();
    }

    /**
     * Returns null for a page that was never instantiated or has since been destroyed.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment is registered here rather than in getItem, because super may return a
        // fragment restored from saved state without calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
