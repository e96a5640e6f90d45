package dashboard;

import activities.AppController;
import activities.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.newstab.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.WrapContentLinearLayoutManager;
import daltador.views.WrapContentStaggeredGridLayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.FeedsDataResponse;
import model.OtherFeedData;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Call;

public class FeedFragmentMaterial extends Fragment {

	private Resources res;
	SharedPreferences settingsPrefs;

	ArrayList<Section> sections;
	ArrayList<SubSection> subSections;

	ArrayList<Article> feedArticles = new ArrayList<>();
	List<Article> pinnedArticles = new ArrayList<>();
	String mCategory;
	String mCategoryId;
	int mPage;
	int mCurrentPage = 1;

	ProgressBar progressBar;
	SmoothProgressBar progressBarPaging;
	String twitterLastId = "X";

	String feedId, feedUrl;

	RecyclerView articlesRecycler;
	RecyclerViewMaterialAdapter articlesAdapter;
	LinearLayout emptyFeedLayout;
	boolean shouldAnimateListItems;
	RecyclerView.LayoutManager layoutManager;
	RecyclerView.OnScrollListener onScrollListener;

	boolean internetConnection;
	boolean isFeedVisible;
	boolean isFeedBinded;
	boolean isFeedLoaded;
	boolean isRefreshing = false;
	boolean mInitialize;
	int mSectionColor;

	private Animation animationUp, animationDown;
	int lastAdPosition;
	AdListener nativeAdListener;
	NativeAd facebookNativeAd;

	private NewsTabApi api_stg;
	Call<FeedsDataResponse> call;

	boolean isFeedRequestSent;
	String mSectionColorHex;
	String categoryTitleIndex = "";
	int retryCounter;
	ArticlesAdapter.ViewHolderRegionItem holder;

	public ImageView getCountryImageView() {
		// Returns null until a region row holder has been set.
		return holder != null ? holder.countryFlag : null;
	}

	public ArrayList<Article> getArticles() {
		return feedArticles;
	}

	public Drawable getFeedFavIcon() {
		// Returns the feed icon of the first on-screen row, or null if there is none.
		if(articlesRecycler != null && articlesRecycler.getChildAt(0) != null) {
			ImageView feedIcon = (ImageView) articlesRecycler.getChildAt(0).findViewById(R.id.feedIcon);
			if(feedIcon != null)
				return feedIcon.getDrawable();
		}
		return null;
	}

	private void unPinArticle(final Article item, final int mPosition, final View view) {
		initializeCommonAdapter();
		api_stg.unPinItem(item.getAlias(), new Callback<String>() {
			@Override
			public void failure(RetrofitError error) {
				AppController.logError("unpin_item", error);
				AppController.showToast("Something went wrong", getActivity());
				// On failure the article is marked pinned again so the row matches the server.
				item.setIsPinned(true);
				if(articlesAdapter != null)
					articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
			}

			@Override
			public void success(String apiResponse, Response response) {
				// Later steps read feedArticles.get(mPosition), so the callback stops if the
				// activity is gone or the list is empty.
				if(AppController.checkIfActivityIsDestroyed(getActivity()) || feedArticles == null || feedArticles.size() == 0)
					return;

				// A body of "false" means the server kept the pin, so the flag is set back and the
				// row redrawn.
				if(apiResponse.equals("false")) {
					item.setIsPinned(true);
					articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
					return;
				}

				// Drops the pinned entry whose alias matches the item, then saves the list.
				for(int i = 0; i < pinnedArticles.size(); i++) {
					if(pinnedArticles.get(i).getAlias().equals(item.getAlias()))
						pinnedArticles.remove(i);
				}

				AppController.savePinnedItems(pinnedArticles);
				AppController.savePinnedHistory(AppController.getPinnedHistory());

				// Refresh the item in the first page's feed
				if(mPage == 2 && !mCategory.equals(res.getString(R.string.instagram)) &&
						!mCategory.equals(res.getString(R.string.twitter))) {
					// Page 2 reaches its sibling at position 0 and page 1 reaches position 1;
					// Instagram and Twitter categories skip this.
					FeedFragmentMaterial feedFragment = ((MainActivity) getActivity())
							.getFeedFragmentByPosition(0);
					if(feedFragment != null)
						feedFragment.refreshItem(feedArticles.get(mPosition).getAlias());
				}

				// Refresh the item in the second page's feed
				if(mPage == 1 && !mCategory.equals(res.getString(R.string.instagram)) &&
						!mCategory.equals(res.getString(R.string.twitter))) {
					FeedFragmentMaterial feedFragment = ((MainActivity) getActivity())
							.getFeedFragmentByPosition(1);
					if(feedFragment != null)
						feedFragment.refreshItem(feedArticles.get(mPosition).getAlias());
				}

				// Remove unpinned article
				if(mCategory.equals("Pinned")) {
					// This assumes the clicked view sits two levels below a RelativeLayout holding
					// txtDescription and expandButton; any other layout fails the cast.
					RelativeLayout mainLayout = (RelativeLayout) view.getParent().getParent();
					View textDescription = mainLayout.findViewById(R.id.txtDescription);
					// A row with a visible description is collapsed first, and removal waits 300
					// ms so the collapse can run before the row goes.
					if(textDescription.getHeight() != 0) {
						View expandButton = mainLayout.findViewById(R.id.expandButton);
						expandButton.performClick();
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							feedArticles.remove(mPosition);
							MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
							articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
							if(feedArticles.size() == 0)
								showEmptyFeedLayout(true, false, false);
						}
					}, 300);
				}
			}
		});
	}

	public void getPinnedData() {
		initializeCommonAdapter();
		// A random value in 0 to 9999999 makes each pinned request URL differ.
		int cacheBuster = new Random().nextInt(10000000);
		api_stg.getPinnedData(cacheBuster, new Callback<OtherFeedData>() {
			@Override
			public void failure(RetrofitError error) {
				AppController.logError("get_pinned_feed", error);
				showEmptyFeedLayout(true, true, false);
			}

			@Override
			public void success(OtherFeedData result, Response response) {
				isFeedLoaded = true;
				bindPinnedData(result.getItems());
			}
		});
	}

	public void findArticlesAndRefreshThem(boolean onNightModeChanged) {
		if(articlesRecycler == null || feedArticles == null || !isFeedBinded || feedArticles.size() == 0)
			return;

		// The loop is inclusive and runs childCount + 2 times from the first visible position plus
		// the column offset; with 5 children, first visible 10 and one column it notifies 11 to
		// 17. Positions past the adapter's end throw, and the exception is ignored.
		for(int i = 0; i <= articlesRecycler.getChildCount() + 1; i++) {
			int itemPosition = AppHelper.findFirstVisibleItemPosition(layoutManager) +
					AppController.getNumberOfColumnsForFeedsLists() + i;
			if(itemPosition >= 0) {
				try {
					articlesAdapter.notifyItemChanged(itemPosition);
				} catch (Exception e) {

				}
			}
		}

		// Drop articles that are no longer pinned
		if(!onNightModeChanged && SectionsViewPager.getCategorySelectedIndex() == 1) {
			removeUnpinnedArticles();
			if(feedArticles.size() == 0)
				showEmptyFeedLayout(true, false, false);
		}
	}

	public void markAllArticlesAsRead(boolean markAsRead) {
		for(int i = 0; i < feedArticles.size(); i++) {
			// Only articles whose read state differs from markAsRead are changed.
			if((markAsRead && !feedArticles.get(i).getMarkAsRead()) ||
					(!markAsRead && feedArticles.get(i).getMarkAsRead()))
				markArticleAsRead(i, null, markAsRead);
		}
	}

	public void refresh(boolean clearAllDataCaches) {
		// Refresh runs only once a feed has loaded, or when offline so the cached feed is shown.
		if(isFeedLoaded || !Connectivity.isConnected(getActivity())) {
			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id
					.swipe_container);
			swipeLayout.setColorSchemeColors(mSectionColor);
			isRefreshing = true;
			// Twitter paging goes back to the same starting value the field is declared with.
			twitterLastId = "X";
			initializeFeed(clearAllDataCaches);
		}
	}

	public void initializeFeed(boolean clearAllDataCaches) {
		if(feedArticles == null)
			return;

		shouldAnimateListItems = true;
		internetConnection = Connectivity.isConnected(getActivity());

		// Only a first-page load that is not a refresh clears the list and resets lastAdPosition;
		// a refresh keeps the old rows until new data binds.
		if(!isRefreshing && mCurrentPage == 1) {
			feedArticles.clear();
			lastAdPosition = 0;
			if(articlesAdapter != null)
				articlesAdapter.notifyDataSetChanged();

			if(articlesRecycler != null)
				articlesRecycler.setVisibility(View.INVISIBLE);
		}

		if(!internetConnection && mCategory.equals("Pinned")) {
			initializeOfflineMode();
			return;
		} else if(!internetConnection) {
			// Show offline feed from cache
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initializeOfflineFeed();
				}
			}, new Random().nextInt(500));
		} else {
			isFeedRequestSent = true;

			if(mCategory.equals("Pinned"))
				getPinnedData();
			else if(mCategory.equals(res.getString(R.string.twitter)))
				getTwitterData();
			else if(mPage == 1 && (mCategory.equals("Home") || subSections.size() > 1)) {
				getMultipleFeedData(mCurrentPage, clearAllDataCaches);
			} else if(mPage == 2 && mCategory.equals("Home")) {
				getTrendingFeedData(clearAllDataCaches);
			} else
				getSingleFeedData(mCurrentPage, clearAllDataCaches);
		}

		// onCreateView compares mCategory with this value to decide whether page 1 must load
		// again.
		categoryTitleIndex = mCategory;
	}

	public void getMultipleFeedData(final int currentPage, final boolean clearAllDataCaches) {
		// 20 items per request; a refresh always asks for page 1, and clearing caches sends a
		// random token in 0 to 9999999 instead of an empty string.
		call = AppController.getFeedApi().getMultipleFeedData(createUrlHashes(), 20,
				isRefreshing ? 1 : currentPage, clearAllDataCaches ? String.valueOf(new Random().nextInt(10000000))
						: "");
		call.enqueue(new retrofit2.Callback<FeedsDataResponse>() {
			@Override
			public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
				bindNormalData(clearAllDataCaches, response.body());

				// If no section matches mCategoryId, lastActiveIndex stays 0 and the feed binds
				// whenever it is visible.
				int lastActiveIndex = 0;
				for(int i = 0; i < sections.size(); i++) {
					if(sections.get(i).getId().equals(mCategoryId)) {
						lastActiveIndex = sections.get(i).getLastActiveFeedIndex();
					}
				}

				if((lastActiveIndex == 0 || AppController.isSectionOpened()) && isFeedVisible) {
					AppController.saveFeed(feedArticles, mCategoryId, getActivity(), "normal");
					bindFeedData();
				}
			}

			@Override
			public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
				if(call != null && call.isCanceled())
					return; // Request cancelled from detach(). Do not try again.
				// Up to three delayed retries, one second apart, run only when the message
				// contains one of these substrings. retryCounter is shared by the multiple, single
				// and trending requests.
				if(retryCounter < 3 && t != null && t.getMessage() != null && (t.getMessage()
						.contains("closed")
						|| t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getMultipleFeedData(currentPage, clearAllDataCaches);
							retryCounter++;
						}
					}, 1000);
					return;
				}
				handleNormalFeedErrorResponse(t, "read_multiple_feed");
				// The second flag is true unless exactly two sections exist.
				showEmptyFeedLayout(false, AppController.getSections().size() != 2, false);
			}
		});
	}

	public void getSingleFeedData(final int currentPage, final boolean clearAllDataCaches) {
		call = AppController.getFeedApi().getSingleFeedData(feedId, feedUrl, 20,
				isRefreshing ? 1 : currentPage, clearAllDataCaches ? String.valueOf(new Random().nextInt(10000000)) : "");
		call.enqueue(new retrofit2.Callback<FeedsDataResponse>() {
			@Override
			public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
				bindNormalData(clearAllDataCaches, response.body());
				if(isFeedVisible) {
					AppController.saveFeed(feedArticles, feedId, getActivity(), "normal");
					bindFeedData();
				}
			}

			@Override
			public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
				if(call != null && call.isCanceled())
					return; // Request cancelled from detach(). Do not try again.
				if(retryCounter < 3 && t != null && t.getMessage() != null && (t.getMessage()
						.contains("closed")
						|| t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getSingleFeedData(currentPage, clearAllDataCaches);
							retryCounter++;
						}
					}, 1000);
					return;
				}
				handleNormalFeedErrorResponse(t, "read_single_feed");
				showEmptyFeedLayout(false, true, false);
			}
		});
	}

	public void getTrendingFeedData(final boolean clearAllDataCaches) {
		call = AppController.getFeedApi().getTrendingFeedData(createUrlHashes(), 20,
				clearAllDataCaches ? String.valueOf(new Random().nextInt(10000000)) : "");
		call.enqueue(new retrofit2.Callback<FeedsDataResponse>() {
			@Override
			public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
				bindNormalData(clearAllDataCaches, response.body());
				if(isFeedVisible) {
					AppController.saveFeed(feedArticles, "trending_digest", getActivity(), "normal");
					bindFeedData();
				}
			}

			@Override
			public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
				if(call != null && call.isCanceled())
					return; // Request cancelled from detach(). Do not try again.
				if(retryCounter < 3 && t != null && t.getMessage() != null && (t.getMessage()
						.contains("closed")
						|| t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getTrendingFeedData(clearAllDataCaches);
							retryCounter++;
						}
					}, 1000);
					return;
				}
				handleNormalFeedErrorResponse(t, "read_trending_feed");
				showEmptyFeedLayout(false, AppController.getSections().size() != 2, false);
			}
		});
	}

	public RecyclerView getList() {
		return articlesRecycler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Load the animations
		animationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_grow_fade_in_from_bottom);
		animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_shrink_fade_out_from_bottom);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();

		// Arguments must be set with these keys before the fragment is created.
		mCategory = getArguments().getString("ARG_CATEGORY");
		mCategoryId = getArguments().getString("ARG_CATEGORY_ID");
		mPage = getArguments().getInt("ARG_PAGE");
		mSectionColor = SectionsViewPager.getColorScheme();
		mSectionColorHex = SectionsViewPager.getColorSchemeHex();

		initializeSections();

		// With no subsections the fragment skips all setup, and onCreateView returns the bare
		// layout.
		if(subSections == null)
			return;

		initializeCacheClient();
		initializeUpdateTopAdapter();
		getUrlAndPageTitleArgs(subSections, mPage);

		getThemePreferences();
		initResources();
		loadAd(true);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_page, container, false);

		if(subSections == null)
			return view;

		settingsPrefs = getActivity().getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		if(AppController.isLandscape())
			layoutParams.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.progress_bar_bottom_margin_landscape));
		else
			layoutParams.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.progress_bar_bottom_margin_portrait));
		progressBar.setLayoutParams(layoutParams);
		progressBar.getIndeterminateDrawable().setColorFilter(mSectionColor, PorterDuff.Mode.SRC_ATOP);

		progressBarPaging = (SmoothProgressBar) view.findViewById(R.id.progressBar);
		AppHelper.initializeProgressBar(getResources(), progressBarPaging, getActivity());

		emptyFeedLayout = (LinearLayout) view.findViewById(R.id.emptyFeedLayout);
		emptyFeedLayout.setVisibility(View.GONE);
		setEmptyFeedLayoutHeight();

		articlesRecycler = (RecyclerView) view.findViewById(R.id.articles_recycler);

		if(AppController.isLandscape() || AppController.isTablet()) {
			layoutManager = new WrapContentStaggeredGridLayoutManager(AppController
					.getNumberOfColumnsForFeedsLists(), 1);
			// Landscape and tablet use a staggered grid whose column count is also passed to the
			// adapter; otherwise a single-column linear list is used.
			articlesAdapter = new RecyclerViewMaterialAdapter(new ArticlesAdapter(feedArticles),
					AppController.getNumberOfColumnsForFeedsLists());
		} else {
			layoutManager = new WrapContentLinearLayoutManager(getActivity());
			articlesAdapter = new RecyclerViewMaterialAdapter(new ArticlesAdapter(feedArticles));
		}

		articlesRecycler.setLayoutManager(layoutManager);
		articlesRecycler.setAdapter(articlesAdapter);
		((SimpleItemAnimator) articlesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

		// Retrieve the BottomNavigationView from MainActivity
		BottomNavigationView bottomNavigationView =
				(BottomNavigationView) getActivity().findViewById(R.id.navigation);

		// Scroll listener bound to the bottom navigation
		onScrollListener = new OnRecyclerScrollListener(bottomNavigationView);

		// mInitialize forces a load once and is then cleared.
		if((mPage == 1 && mCategory != categoryTitleIndex) || mInitialize) {
			initializeFeed(false);
			mInitialize = false;
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// After detach feedArticles is null, so initializeFeed and findArticlesAndRefreshThem
		// return at once, and the cancelled call makes onFailure return without retrying.
		feedArticles.clear();

		feedArticles = null;
		articlesAdapter = null;
		emptyFeedLayout = null;
		progressBar = null;
		progressBarPaging = null;

		if(call != null) {
			call.cancel();
			call = null;
		}

		// The listener is removed so the ad can no longer call back into a detached fragment.
		if(facebookNativeAd != null) {
			facebookNativeAd.setAdListener(null);
			facebookNativeAd = null;
			nativeAdListener = null;
		}

		// commit throws IllegalStateException once state is saved; it is caught and printed.
		try {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
