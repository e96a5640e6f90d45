/*
 * Pager adapter that makes one SectionFragment per section, passing each section's side icon,
 * title, color and icon URL. The section list is static, so the constructor and setSections
 * replace it for every instance. Live fragments are tracked by position as the pager creates and
 * destroys them.
 */
package dashboard;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import model.Section;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Being static, this list is shared by all instances, and the last list set wins.
     */
    private static ArrayList<Section> mSections;
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public SectionsPagerAdapter(FragmentManager fm, Context context, ArrayList<Section> sections) {
        super(fm);
        mSections = sections;
    }

    public static void setSections(ArrayList<Section> sections)
    {
        mSections = sections;
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public Fragment getItem(int i) {

        // Each call builds a new fragment, and the section's values travel in its arguments.
        return SectionFragment.getNewInstance(mSections.get(i).getSideIcon(), mSections.get(i).getTitle(), mSections.get(i).getColor(), mSections.get(i).getIconUrl());
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no fragment states, so restored pages come from getItem again.
        return null;
    }

    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the entry before the base removes the fragment, so the map only holds live
        // pages.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The base may return an existing fragment instead of calling getItem, and either way it
        // is recorded by position.
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
