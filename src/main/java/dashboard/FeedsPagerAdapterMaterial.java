/*
 * Pager adapter with one feed page per subsection of a chosen category. The constructor looks up
 * that category's subsections in the app-wide section list, and those subsections give the page
 * count and titles. Each page is a new feed fragment created for its 1-based position. Live
 * fragments are tracked by position as the pager creates and destroys them.
 */
package dashboard;

import activities.AppController;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import model.Section;
import model.SubSection;

public class FeedsPagerAdapterMaterial extends FragmentStatePagerAdapter{


	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    ArrayList<SubSection> mFeedsArray;

	public FeedsPagerAdapterMaterial(FragmentManager fm, String category, String categoryId) {
		super(fm);
        selectedCategory = category;
        selectedCategoryId = categoryId;

        // categoryId must match some section's id, otherwise mFeedsArray stays null. If several
        // sections match, the last one wins.
        for (int i=0; i<AppController.getSections().size(); i++) {
            if (((Section) AppController.getSections().get(i)).getId().equals(categoryId)) {
                mFeedsArray = ((Section) AppController.getSections().get(i)).getSubSections();
            }
        }

    }


	@Override
	public int getCount() {
		return mFeedsArray.size();
	}

	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		// Positions are passed 1-based, so page 0 asks for feed 1.
		return FeedFragmentMaterial.getNewInstance(position + 1, selectedCategory, selectedCategoryId);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFeedsArray.get(position).getTitle();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the entry before the base removes the fragment, so the map only holds live
		// pages.
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}


    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

	@Override
	public Parcelable saveState() {
		// Returning null saves no fragment states, so after a restore pages are built again
		// through getItem.
		return null;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// A NullPointerException or IllegalStateException from the base update is dropped here and
		// the pager carries on.
		try {
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			// Do nothing
		}
		catch (IllegalStateException f){

		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// The base may hand back an existing fragment rather than a new one, and either way it is
		// recorded for getRegisteredFragment.
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
		// destroy and recreate all pages.
		return PagerAdapter.POSITION_NONE;
	}

    private String selectedCategory;
    private String selectedCategoryId;
}
