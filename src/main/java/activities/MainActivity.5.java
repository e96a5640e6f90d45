package activities;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newstab.R;

import dashboard.FeedFragmentMaterial;
import dashboard.FeedsPagerAdapterMaterial;
import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsPagerAdapter;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import model.FeedRenameResponse;
import model.Section;
import model.SocialAccountResponse;
import model.SocialNetwork;
import model.SubSection;

import ralvato.NewsTabApi;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import util.IabBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener,
	CountrySelect.OnListItemClickListener, IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * Read once, when the class is loaded.
	 */
	public final static String ENDPOINT = AppController.getEndpoint();
	private String selectedSection = "";
	private String selectedSectionId = "";
	private NewsTabApi api_prod;
	private SectionsViewPager sectionsPager;
	private SmoothProgressBar mProgressBar;
	private PagerSlidingTabStrip slidingTabsMaterial;
	private ViewPager viewPagerMaterial;
	private Button actionBarTitle;
	private TextView categoriesTitle;
	private CoverFlowView mCoverflow;
	private Button noFeedAddButton;
	private RecyclerView sideMenuRecycler;
	/**
	 * mItemArray holds the shown sections, mItemArrayForSideMenu holds them from index 2 on, and
	 * mItemArrayAll also keeps disconnected sections.
	 */
	private ArrayList<Section> mItemArray = new ArrayList<>();
	private ArrayList<Section> mItemArrayForSideMenu = new ArrayList<>();
	private ArrayList<Section> mItemArrayAll = new ArrayList<>();

	private void refreshDashboard(String categoryId) {
		selectedSection = "";

		mItemArray = loadSections();
		mItemArrayAll = loadAllSections();

		// Initialize cowerflow
		if (mCoverflow == null) {
			initializeCowerflow();
		}
		mCoverflow.clear();
		mCoverflow.setBitmaps(mItemArray);
		mCoverflow.setNumberOfImages(mItemArray.size());
		mCoverflow.setSelectedCover(SectionsViewPager.getCategorySelectedIndex());
		mCoverflow.centerOnSelectedCover(true);

		// Initialize side menu
		if (sideMenuRecycler == null) {
			initializeSideMenu();
		} else {
			// The side menu lists every section from index 2 on, so side menu row i is section i +
			// 2. This needs at least two sections, or subList throws IndexOutOfBoundsException.
			mItemArrayForSideMenu = new ArrayList<>(mItemArray.subList(2, mItemArray.size()));
			((ItemAdapter) sideMenuRecycler.getAdapter()).setItemList(mItemArrayForSideMenu);
			sideMenuRecycler.getAdapter().notifyDataSetChanged();
			// Set Side Menu height
			setSideMenuHeight();
		}
		// The static section list is set before any adapter is built. Each refresh then builds a
		// fresh SectionsPagerAdapter over the same list.
		SectionsPagerAdapter.setSections(mItemArray);
		if (sectionsPager == null) {
			initializeCategoriesTabs();
		} else {
			sectionsPager.setSections(mItemArray);
		}
		sectionsPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this, mItemArray));

		int index = SectionsViewPager.getSelectedCategoryIndexById(categoryId);

		// After a new adapter is set, asking for page 0 would repeat the current page. Moving to
		// page 1 first makes the move to 0 a real page change.
		if (index == 0) {
			sectionsPager.setCurrentItem(1);
		}
		sectionsPager.setCurrentItem(index);

		if (viewPagerMaterial != null) {
			if (viewPagerMaterial.getAdapter() != null)
				viewPagerMaterial.getAdapter().notifyDataSetChanged();
		}

		if (slidingTabsMaterial != null) {
			if (viewPagerMaterial.getAdapter() != null)
				slidingTabsMaterial.notifyDataSetChanged();
		}

	}

	private void refreshListItems() {

		FeedsPagerAdapterMaterial adapter = (FeedsPagerAdapterMaterial) viewPagerMaterial.getAdapter();
		// Visits only the page before the current one and the current one. For example, when the
		// current page is 3, pages 2 and 3 are refreshed. Pages without a registered fragment are
		// skipped.
		for (int i = viewPagerMaterial.getCurrentItem() - 1; i < viewPagerMaterial.getCurrentItem() + 1; i++) {
			if (adapter != null) {
				if (adapter.getRegisteredFragment(i) != null) {
					FeedFragmentMaterial frag = (FeedFragmentMaterial) adapter.getRegisteredFragment(i);
					frag.findArticlesAndRefreshThem(true);
				}
			}
		}
	}

	private void registerSocialAccount(String userId, String accessToken, String tokenSecret, final String profilePicture, final String name, final int providerId, String lang, String desc, final int selectedAccoutnId) {

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).build();
		NewsTabApi api = restAdapter.create(NewsTabApi.class);
		api.registerSocialAccount(userId, accessToken, tokenSecret, profilePicture, name, providerId, lang, desc, false, new retrofit.Callback<SocialAccountResponse>() {
			@Override
			public void success(SocialAccountResponse response, Response response1) {
				// Only providers 1 and 2 get a SocialNetwork entry. Other ids skip this but still
				// select the section and load lists.
				if (providerId == 1) {
					SocialNetwork social = new SocialNetwork();
					social.profilePictureUrl = profilePicture;
					social.sourceId = providerId;
					social.username = name;
					AppController.getSocialSections().add(social);
				} else if (providerId == 2) {
					SocialNetwork social = new SocialNetwork();
					social.profilePictureUrl = profilePicture;
					social.sourceId = providerId;
					social.username = name;
					AppController.getSocialSections().add(social);
				}

				// If the account's section is already selected, setCurrentItem would not reload
				// it, so it is initialized directly. selectedAccoutnId is used both as a pager
				// index and as an index into mItemArray.
				if (selectedAccoutnId == SectionsViewPager.getCategorySelectedIndex()) {
					sectionsPager.initializeSection(selectedAccoutnId);
				} else {
					sectionsPager.setCurrentItem(selectedAccoutnId);
				}

				AppController.getTwitterLists(mItemArray.get(selectedAccoutnId), slidingTabsMaterial, viewPagerMaterial);
			}

			@Override
			public void failure(RetrofitError error) {
				AppController.logError("exchange_token", error);
				AppController.showToast("Something went wrong", MainActivity.this);
			}
		});
	}


	private void removeFeed(final int position, final ArrayList<SubSection> feedArray, final boolean isMoveTo) {
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// Headers are built when the request is sent. The feed at position and the
				// selected section must still be the ones meant at that moment.
				request.addHeader("Authorization", "Bearer " + getToken());
				request.addHeader("Content-Encoding", "deflate");
				request.addHeader("FeedId", feedArray.get(position).getId());
				request.addHeader("SectionId", mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getId());
			}
		}).build();

		NewsTabApi api = restAdapter.create(NewsTabApi.class);
		mProgressBar.setVisibility(View.VISIBLE);
		api.removeFeed(new retrofit.Callback<String>() {
			@Override
			public void success(String response, Response response2) {
				// For a move the bar is left visible. Success in that case never hides it here.
				if (!isMoveTo) {
					mProgressBar.setVisibility(View.GONE);
				}

				// The server signals failure with the body "false". Any other body counts as
				// success.
				if (response.equals("false")) {
					AppController.logUserAction("Remove feed failed");
					AppController.showToast("Something went wrong", MainActivity.this);
				} else {
					AppController.logUserAction("Feed removed");

					// Widgets, digests and the stored feed are updated by id before the feed
					// leaves feedArray. After the remove below, position points at a different
					// feed.
					AppController.checkWidgets(MainActivity.this, feedArray.get(position).getId(), false, true, "");
					AppController.checkDigests(MainActivity.this, feedArray.get(position).getId(), false, true, "");
					AppController.removeFeed(feedArray.get(position).getId(), selectedSectionId);

					feedArray.remove(position);
					saveSections();
					String selectedSectionTitle = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getTitle();
					// This local hides the field of the same name. AppController.removeFeed above
					// used the field, not this value.
					String selectedSectionId = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getId();

					// drop the first feed when only two remain
					if (feedArray.size() == 2)
						feedArray.remove(0);

					// exit if move to case
					if (isMoveTo) {
						return;
					}


					// When no feeds remain, the pager is hidden and the no-feed layout is shown in
					// the section's colour.
					if (feedArray.size() > 0) {
						FeedsPagerAdapterMaterial sectionsPagerAdapter = new FeedsPagerAdapterMaterial(getSupportFragmentManager(), selectedSectionTitle, selectedSectionId);
						viewPagerMaterial.setAdapter(sectionsPagerAdapter);
						slidingTabsMaterial.notifyDataSetChanged();
					} else {
						LinearLayout noFeedLayout = (LinearLayout) findViewById(R.id.noFeedLayout);
						noFeedLayout.setVisibility(View.VISIBLE);
						viewPagerMaterial.setVisibility(View.GONE);
						slidingTabsMaterial.setVisibility(View.INVISIBLE);

						RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.LinearLayout123);
						LinearLayout addSourceLayout = (LinearLayout) findViewById(R.id.LinearLayout1234);
						toolbar.setBackgroundColor(mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getColor());
						addSourceLayout.setVisibility(View.VISIBLE);

						TextView noFeedTitle = (TextView) noFeedLayout.findViewById(R.id.noFeedTitle);
						noFeedTitle.setText("Add feeds to " + selectedSectionTitle);

						Button addFeedButton = (Button) noFeedLayout.findViewById(R.id.noFeedAddButton);
						addFeedButton.setBackgroundColor(mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getColor());
					}
					AppController.showToast("Feed successfully removed", MainActivity.this);
				}

			}

			@Override
			public void failure(RetrofitError error) {
				mProgressBar.setVisibility(View.GONE);
				AppController.logError("remove_feed", error);
				AppController.logUserAction("Remove feed failed");
				AppController.showToast("Something went wrong", MainActivity.this);
			}
		});
	}

	private void removeSection(final int position, final boolean isSelectedSection, final boolean isHomeSelected) {
		initializeCommonRestAdapter();
		mProgressBar.setVisibility(View.VISIBLE);
		// position indexes mItemArray and must be at least 2, because the matching side menu row
		// is removed at position - 2.
		api_prod.removeSection(mItemArray.get(position).getId(), new retrofit.Callback<Section>() {

			@Override
			public void success(Section category, Response response) {
				mProgressBar.setVisibility(View.GONE);
				AppController.logUserAction("Section removed");
				// Sections are matched by title, not by id.
				for (int i = 0; mItemArrayAll.size() > i; i++) {
					if (mItemArrayAll.get(i).getTitle().equals(mItemArray.get(position).getTitle())) {
						mItemArrayAll.get(i).setConnected(false);
						// A section with no class name is dropped from the full list. Any other
						// section is only marked disconnected.
						if (mItemArrayAll.get(i).getClassName() == null)
							mItemArrayAll.remove(i);
						saveAllSections();
					}
				}
				// These lookups use mItemArray.get(position), so they must run before the section
				// is removed from mItemArray.
				AppController.checkWidgets(MainActivity.this, mItemArray.get(position).getId(), true, true, "");

				AppController.checkDigests(MainActivity.this, mItemArray.get(position).getId(), true, true, "");
				AppController.removeSection(mItemArray.get(position).getId());
				mItemArray.remove(position);
				// Undoes the two-row offset set in refreshDashboard. For example, section 5 is
				// side menu row 3, so position must be at least 2 here.
				mItemArrayForSideMenu.remove(position - 2);
				saveSections();
				mCoverflow.clear();
				mCoverflow.setBitmaps(mItemArray);
				mCoverflow.setNumberOfImages(mItemArray.size());

				if (!isSelectedSection) {
					sideMenuRecycler.getAdapter().notifyDataSetChanged();
					setSideMenuHeight();
					int selectedItem = sectionsPager.getCurrentItem();
					sectionsPager.getAdapter().notifyDataSetChanged();
					sectionsPager.setSections(mItemArray);
					FragmentManager supportFragmentManager = getSupportFragmentManager();
					sectionsPager.setAdapter(new SectionsPagerAdapter(supportFragmentManager, MainActivity.this, mItemArray));

					// Removing a page before the selected one shifts the selection left. For
					// example, with page 4 selected and page 2 removed, page 3 is selected.
					if (selectedItem > position) {
						sectionsPager.setCurrentItem(selectedItem - 1);
					} else {
						sectionsPager.setCurrentItem(selectedItem);
					}

				} else {
					// The selected section was removed, so the view falls back to the first
					// section.
					categoriesTitle.setText(mItemArray.get(0).getTitle());
					actionBarTitle.setText(mItemArray.get(0).getTitle());
					sideMenuRecycler.getAdapter().notifyDataSetChanged();
					setSideMenuHeight();
					sectionsPager.getAdapter().notifyDataSetChanged();
					sectionsPager.setCurrentItem(0);
				}

				if (isHomeSelected) {
					viewPagerMaterial.getAdapter().notifyDataSetChanged();
				}
				// show animation
				openSectionWithAnimation();
				AppController.showToast("Section successfully removed", MainActivity.this);
			}

			@Override
			public void failure(RetrofitError error) {
				mProgressBar.setVisibility(View.GONE);
				AppController.logError("remove_section", error);
				AppController.logUserAction("Remove section failed");
				AppController.showToast("Something went wrong", MainActivity.this);
			}
		});
	}

	/**
	 * Turns off label shifting by setting the private mShiftingMode field of the support library
	 * menu view. If that field is absent, the error is logged and the items stay as they were.
	 */
	private void removeShiftMode(BottomNavigationView view) {
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
		try {
			Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
			shiftingMode.setAccessible(true);
			shiftingMode.setBoolean(menuView, false);
			// Access is switched back off once the value is written.
			shiftingMode.setAccessible(false);
			for (int i = 0; i < menuView.getChildCount(); i++) {
				BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
				item.setShifting(false);
				// set once again checked value, so view will be updated
				item.setChecked(item.getItemData().isChecked());
			}

		} catch (NoSuchFieldException e) {
			Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
		} catch (IllegalAccessException e) {
			Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
		}
	}

	private void removeSpecialFeed(final int position, final ArrayList<SubSection> feedArray) {

		initializeCommonRestAdapter();
		// No progress bar is shown for this call.
		api_prod.removeSpecialFeed(mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getId(), feedArray.get(position).getId(), new retrofit.Callback<String>() {
			@Override
			public void success(String response, Response response2) {
				// A "false" body leaves the feed list unchanged and shows no message.
				if (response.equals("false")) {
				} else {
					feedArray.remove(position);
					saveSections();
					if (feedArray.size() > 0) {
						FeedsPagerAdapterMaterial sectionsPagerAdapter = new FeedsPagerAdapterMaterial(getSupportFragmentManager(), selectedSection, selectedSectionId);
						viewPagerMaterial.setAdapter(sectionsPagerAdapter);
						slidingTabsMaterial.notifyDataSetChanged();
					}
					AppController.showToast("Feed successfully removed", MainActivity.this);
				}

			}

			@Override
			public void failure(RetrofitError error) {
				AppController.logError("remove_twitter_feed", error);
				AppController.showToast("Something went wrong", MainActivity.this);
			}
		});
	}

	private void renameFeed(final EditText userInput, final int position, final ArrayList<SubSection> feedArray) {
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
			@Override

			public void intercept(RequestFacade request) {
				request.addHeader("Authorization", "Bearer " + getToken());
				request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=ISO-8859-15");
			}
		}).build();
		// This local adapter hides the field api_prod, so the form content type and token header
		// here apply only to this call.
		NewsTabApi api_prod = restAdapter.create(NewsTabApi.class);
		mProgressBar.setVisibility(View.VISIBLE);
		// The server renames the feed at the tab strip's selected index, while the local update
		// uses position. Both must refer to the same feed.
		api_prod.renameFeed(mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getId(), feedArray.get(PagerSlidingTabStrip.getSelectedFeedIndex()).getId(), userInput.getText().toString(), new retrofit.Callback<FeedRenameResponse>() {
			@Override
			public void success(FeedRenameResponse response, Response response2) {
				mProgressBar.setVisibility(View.GONE);
				if (!response.isSuccess()) {
					AppController.logUserAction("Rename feed failed");
					AppController.showToast("Something went wrong", MainActivity.this);
				} else {
					AppController.logUserAction("Feed renamed");
					// The title is read from the EditText again when the response arrives.
					String selectedFeedName = userInput.getText().toString();
					feedArray.get(position).setTitle(selectedFeedName);
					saveSections();
					slidingTabsMaterial.notifyDataSetChanged();
					PagerSlidingTabStrip.setSelectedFeed(selectedFeedName);
					AppController.showToast("Feed title successfully changed", MainActivity.this);
					//Update All widget instances
					AppController.checkWidgets(MainActivity.this, feedArray.get(position).getId(), false, false, selectedFeedName);
					AppController.checkDigests(MainActivity.this, feedArray.get(position).getId(), false, false, selectedFeedName);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				mProgressBar.setVisibility(View.GONE);
				AppController.logError("rename_feed", error);
				AppController.logUserAction("Rename feed failed");
				AppController.showToast("Something went wrong", MainActivity.this);
			}
		});
	}

}
