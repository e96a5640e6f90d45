/*
 * Supplies the two reader pages, subscriptions at position 0 and one-time downloads at position 1,
 * and records each live page fragment by position so callers can reach it.
 */
package garsalia;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class ReaderPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Filled in instantiateItem and cleared in destroyItem, so it holds only pages that currently
     * exist.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public ReaderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null hands back no page state for restoring.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0) return ReaderFragment.getNewInstance(true);
        return ReaderFragment.getNewInstance(false);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild both pages, which
        // reloads their lists.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) return "Subscriptions";
        return "One Time Downloads";
    }
}
