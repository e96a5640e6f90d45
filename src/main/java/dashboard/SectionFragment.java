/*
 * Shows one section's icon. getNewInstance packs the icon resource, title, color and icon URL into
 * arguments, which onCreate reads back. onCreateView then either loads the URL with Glide or draws
 * a bitmap from icon, title and color. A long press on the icon hides the toolbar, sections pager
 * and tabs, and brings in the cover flow and categories title with animations loaded in onAttach.
 */
package dashboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import daltador.main.AppHelper;
import daltador.views.CoverFlowView;

public class SectionFragment extends Fragment {




    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * must come from the arguments.
     */
    public SectionFragment() {}

    /**
     * Values go into the arguments Bundle because it survives fragment recreation, unlike fields
     * set by a constructor.
     */
    public static SectionFragment getNewInstance(int icon, String title, int color, String iconUrl) {
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putInt("color", color);
        args.putString("iconUrl", iconUrl);

        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIcon = getArguments().getInt("icon");
        mTitle = getArguments().getString("title");
        mColor= getArguments().getInt("color");
        mIconUrl= getArguments().getString("iconUrl");
    }

    /*
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.section_fragment, container, false);
        mImage = (ImageView) rootView.findViewById(R.id.main_icon);

        // The URL is used only when it is non-null, non-empty and does not contain
        // "Google_News_Logo". Otherwise, for example with a null URL, a bitmap is drawn locally
        // from icon, title and color.
        if (mIconUrl!=null && !mIconUrl.equals("") && !mIconUrl.contains("Google_News_Logo")) {
            Glide.with(getActivity()).load(mIconUrl).into(mImage);
        }
        else
        {
            Bitmap bitmap = AppHelper.createBitmapFromView(getContext() ,mIcon, mTitle, mColor);
            mImage.setImageBitmap(bitmap);
        }
        mImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // These views are looked up in the host activity's layout, so the activity must
                // contain all five ids.
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                CoverFlowView carouselView = (CoverFlowView) getActivity().findViewById(R.id.coverflow);
                TextView categoriesTitle = (TextView) getActivity().findViewById(R.id.categoriesTitle);
                SectionsViewPager mViewPager = (SectionsViewPager) getActivity().findViewById(R.id.sliding_sections);
                PagerSlidingTabStrip mTabs = (PagerSlidingTabStrip) getActivity().findViewById(R.id.materialviewpager_pagerTitleStrip);
                carouselView.setVisibility(View.VISIBLE);
                carouselView.startAnimation(coverAnimation);
                categoriesTitle.setVisibility(View.VISIBLE);
                categoriesTitle.startAnimation(textShow);
                mViewPager.setVisibility(View.INVISIBLE);
                mTabs.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);

                // Returning false marks the long press as not consumed.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so both animations are loaded before the long-press
        // listener can use them.
        textShow = AnimationUtils.loadAnimation(getActivity(), R.anim.textshow);
        coverAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.coverflow_show);
    }

    Animation textShow;
    Animation coverAnimation;
    public ImageView getIcon() {
        return mImage;
    }

    /**
     * mImage is assigned only in onCreateView, so setIcon and redrawImage need the view to exist
     * first.
     */
    public void setIcon(int icon) {
        mIcon = icon;
        mImage.setImageResource(icon);
    }

    public void redrawImage(String title, int bg, Bitmap bitmap) {
        mTitle = title;
        // bg is stored in mIcon, so the kept icon value follows the new bitmap's background.
        mIcon = bg;
        mImage.setImageBitmap(bitmap);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    ImageView mImage;
    int mIcon;
    String mTitle;
    int mColor;
    String mIconUrl;
}
