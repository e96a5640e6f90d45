/*
 * Supplies four PremiumFragment pages to a ViewPager and builds each with the same
 * first-time-screen flag. It tracks the live fragments by position in a SparseArray, adding them
 * on instantiation and removing them on destruction.
 */
package premium;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Adapter for fragment in the pager
 */
public class PremiumPagerAdapter extends FragmentStatePagerAdapter {

    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    boolean isFts;

    public PremiumPagerAdapter(FragmentManager fm, boolean isFts) {
        super(fm);
        this.isFts = isFts;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        return PremiumFragment.getNewInstance(position, isFts);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // reusing the existing ones.
        return POSITION_NONE;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment is recorded whether the superclass created it or returned an existing one,
        // so getRegisteredFragment can reach it.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no page states or fragment references.
        return null;
    }
}
