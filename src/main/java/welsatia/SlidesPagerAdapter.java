/*
 * Feeds a view pager one SlideFragment per entry of the slide list given at construction, passing
 * each fragment its 0-based position. Live fragments are tracked by position as the pager
 * instantiates and destroys them, so getRegisteredFragment returns null for a page not currently
 * held.
 */
package welsatia;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import model.Slide;

public class SlidesPagerAdapter extends FragmentStatePagerAdapter {
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    /**
     * The list is kept by reference, so its size at each getCount call sets the page count.
     */
    ArrayList<Slide> mSlides;

    public SlidesPagerAdapter(FragmentManager fm, ArrayList<Slide> mSlides) {

        super(fm);
        this.mSlides = mSlides;

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }



    @Override
    public int getCount() {

        return mSlides.size();

    }


    @Override
    public Fragment getItem(int position) {

        return SlideFragment.getNewInstance(position, mSlides.get(position));

    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE tells the pager every page is stale, so notifyDataSetChanged recreates the
        // fragments from the current list.
        return POSITION_NONE;

    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {

        // The page title is whatever Slide.toString returns for that entry.
        return mSlides.get(position).toString();

    }


    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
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
