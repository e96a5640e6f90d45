/*
 * Builds one page of the premium pager. The page position picks one of four layouts, a dot tint
 * and a header image, and page 0 also sets a subtitle that depends on price. Each page then adds a
 * block of purchase options chosen by region and by the first-time-screen flag, and wires its
 * buttons to log an analytics event and start a purchase of a specific product. Position and flag
 * arrive through the arguments bundle built by getNewInstance and are read in onCreate before
 * onCreateView uses them.
 */
package premium;

import activities.AppController;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import daltador.main.AnalyticsHelper;

/**
 * Fragment in ViewPager that displays premium info
 */
public class PremiumFragment extends Fragment {

    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String IS_FTS = "IS_FTS";
    /**
     * Page index: 0, 1 and 2 pick their own layouts, and any other value shows the fourth page.
     */
    int position;
    boolean isFts;

    /**
     * Stores position and flag in the arguments bundle, so they are still there when the framework
     * recreates the fragment, and onCreate reads them back.
     */
    public static PremiumFragment getNewInstance(int position, boolean isFTS) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putBoolean(IS_FTS, isFTS);
        PremiumFragment frag = new PremiumFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Initialize content specific to view
     *
     * @param view The view to set click listeners to
     */
    private void initializeContent(final View view) {
        //Nothing to set up once the hosting activity is destroyed
        if (AppController.checkIfActivityIsDestroyed(getActivity()))
            return;
        // The info view is looked up first because the layout may not contain it. When it is
        // present, a click opens the premium terms dialog.
        if (view.findViewById(R.id.premium_info) != null) {
            view.findViewById(R.id.premium_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.showPremiumDialog(getActivity(),
                            "Premium account",
                            "Should you choose to try Premium subscription, payment will be charged to your Google Play Account at the end of the trial period. You can discontinue your subscription at any time, including within the trial period by selecting ”Manage Subscription” from the app setting menu or directly via your account on the Google Play Store. Please visit our <a href=\"http://www.app-site.example/Home/Terms\">Terms</a> and  <a href=\"http://www.app-site.example/Home/Privacy\">Privacy Policy</a>, to learn more about the legal terms of the service. Enjoy Premium!",
                            true);
                }
            });
        }
        // Region takes precedence over the flag: in that region only the lifetime offer is shown
        // and the info container is hidden, even on the first-time screen.
        if (AppController.isIndiaRegion(getContext())) {
            initializeLifetimeOptions(view);
            view.findViewById(R.id.premium_info_cont).setVisibility(View.GONE);
        } else {
            if (isFts)
                initializeFtsOptions(view);
            else
                initializeNormalOptions(view);
        }
    }

    /**
     * Initialize fts options
     *
     * @param view The view of the fragment
     */
    private void initializeFtsOptions(View view) {
        // Inflating against cont with attachToRoot false gives the child the container's layout
        // params, and addView then attaches it exactly once.
        LinearLayout cont = ((LinearLayout) view.findViewById(R.id.options_cont));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        cont.addView(inflater.inflate(R.layout.premium_options_fts, cont, false));
        view.findViewById(R.id.try_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics - user buying some premium option on first time screen
                AnalyticsHelper.createEvent(getActivity(), "USER_BUY_PREMIUM_ON_FTS");
                // On the first-time screen, only the regular SKU_PREMIUM product is offered.
                AppController.buyPremium(getActivity(), AppController.SKU_PREMIUM);
            }
        });
        view.findViewById(R.id.no_thanks_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics - user clicked no thanks
                AnalyticsHelper.createEvent(getActivity(), "USER_CLICKED_NO_THANKS");

                // Declining closes the whole hosting activity rather than moving to another page.
                getActivity().finish();
            }
        });
    }

    /**
     * Initiate options for region sensitive audience
     *
     * @param view The view of the fragment
     */
    private void initializeLifetimeOptions(View view) {
        ((LinearLayout) view.findViewById(R.id.options_cont)).addView(LayoutInflater.
                from(getContext()).inflate(R.layout.premium_options_india, (LinearLayout) view.findViewById(R.id.options_cont), false));
        // When the price string is empty, the layout's own text is left in place. The leading
        // U+200E left-to-right mark keeps the price in left-to-right order in right-to-left
        // locales.
        if (!AppController.SKU_PREMIUM_LIFETIME_PRICE.equals(""))
            ((TextView) view.findViewById(R.id.premium_lifetime_price)).setText("\u200eFor only " + AppController.SKU_PREMIUM_LIFETIME_PRICE);
        view.findViewById(R.id.try_premium_lifetime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics - user buying some premium option
                AnalyticsHelper.createEvent(getActivity(), "USER_BUY_PREMIUM_REGULAR");

                AppController.buyPremium(getActivity(), AppController.SKU_PREMIUM_LIFETIME);
            }
        });
    }

    /**
     * Initialize options for normal audience
     *
     * @param view The view of the fragment
     */
    private void initializeNormalOptions(View view) {
        ((LinearLayout) view.findViewById(R.id.options_cont)).addView(LayoutInflater.
                from(getContext()).inflate(R.layout.premium_options, (LinearLayout) view.findViewById(R.id.options_cont), false));
        // This view shows the regular price, struck through, beside the discounted price.
        TextView price50 = (TextView) view.findViewById(R.id.premium_50_price_strike);
        // Both prices are needed for the "X/m instead of Y/m" text, and if either is empty both
        // views keep their layout text. For example, "$1.50" and "$2.99" give "$1.50/m instead of
        // " and a struck-through "$2.99/m".
        if (!AppController.SKU_PREMIUM_50_PRICE.equals("") && !AppController.SKU_PREMIUM_PRICE.equals("")) {
            ((TextView) view.findViewById(R.id.premium_50_price)).setText("\u200e" + AppController.SKU_PREMIUM_50_PRICE + "/m instead of ");
            price50.setText("\u200e" + AppController.SKU_PREMIUM_PRICE + "/m");
        }
        // The strikethrough is applied even when no price was filled in, and OR-ing the flag keeps
        // the existing paint flags.
        price50.setPaintFlags(price50.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The discounted offer buys SKU_PREMIUM_50 and try_premium below buys SKU_PREMIUM, yet
        // both log the same analytics event.
        view.findViewById(R.id.try_premium_50).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics - user buying some premium option
                AnalyticsHelper.createEvent(getActivity(), "USER_BUY_PREMIUM_REGULAR");

                AppController.buyPremium(getActivity(), AppController.SKU_PREMIUM_50);
            }
        });
        if (!AppController.SKU_PREMIUM_PRICE.equals(""))
            ((TextView) view.findViewById(R.id.premium_price)).setText("and " + AppController.SKU_PREMIUM_PRICE + "/m thereafter ");
        view.findViewById(R.id.try_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics - user buying some premium option
                AnalyticsHelper.createEvent(getActivity(), "USER_BUY_PREMIUM_REGULAR");

                AppController.buyPremium(getActivity(), AppController.SKU_PREMIUM);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts unbox the Integer and Boolean that getNewInstance stored, so the arguments
        // must have been set through that factory before this runs.
        position = (int) getArguments().getSerializable(ARG_POSITION);
        isFts = (boolean) getArguments().getSerializable(IS_FTS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;

        // Position chooses the layout, dot tint and header drawable, and values above 2 or below 0
        // fall through to the last branch.
        if (position == 0) {
            root = inflater.inflate(R.layout.premium_fragment_1, container, false);
            // Users in that region see the lifetime price, and other users see the monthly price
            // unless this is the first-time screen. Each falls back to a fixed amount when its
            // stored string is empty, so an empty SKU_PREMIUM_PRICE gives "...for only
            // $2.99/month".
            if (AppController.isIndiaRegion(getContext())) {
                ((TextView) root.findViewById(R.id.premium_sub_title)).
                        setText("Get the most of your NewsTab for only " + (AppController.SKU_PREMIUM_LIFETIME_PRICE.equals("") ? "$5.59" : AppController.SKU_PREMIUM_LIFETIME_PRICE));
            } else {
                if (isFts)
                    ((TextView) root.findViewById(R.id.premium_sub_title)).
                            setText("Get the most of your NewsTab");
                else
                    ((TextView) root.findViewById(R.id.premium_sub_title)).
                            setText("Get the most of your NewsTab for only " + (AppController.SKU_PREMIUM_PRICE.equals("") ? "$2.99" : AppController.SKU_PREMIUM_PRICE) + "/month");
            }
            ((ImageView) root.findViewById(R.id.dot_premium)).
                    setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightBlue));
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(R.drawable.premium_1).into((ImageView) root.findViewById(R.id.header_image));
        } else if (position == 1) {
            root = inflater.inflate(R.layout.premium_fragment_2, container, false);
            ((ImageView) root.findViewById(R.id.dot_premium)).
                    setColorFilter(ContextCompat.getColor(getActivity(), R.color.slide_color_4_4));
            Glide.with(this).load(R.drawable.premium_2).into((ImageView) root.findViewById(R.id.header_image));
        } else if (position == 2) {
            root = inflater.inflate(R.layout.premium_fragment_3, container, false);
            ((ImageView) root.findViewById(R.id.dot_premium)).
                    setColorFilter(ContextCompat.getColor(getActivity(), R.color.slide_color_2_2));
            Glide.with(this).load(R.drawable.premium_3).into((ImageView) root.findViewById(R.id.header_image));
        } else {
            root = inflater.inflate(R.layout.premium_fragment_4, container, false);
            ((ImageView) root.findViewById(R.id.dot_premium)).
                    setColorFilter(ContextCompat.getColor(getActivity(), R.color.slide_color_5_5));
            Glide.with(this).load(R.drawable.premium_4).into((ImageView) root.findViewById(R.id.header_image));
        }
        // Options come after the page layout is inflated because they are inserted into that
        // layout's options_cont container.
        initializeContent(root);

        return root;
    }

}
