package welvivo;

import activities.AppController;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.newstab.R;

/**
 * Ad page that ArticlePager puts between articles. No ad is loaded here, so the page shows the
 * ad-sponsored notice, whose button offers premium to hide the ads, as the ad cards' hide button
 * does.
 */
public class AdFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);

        view.findViewById(R.id.hide_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showPremiumDialog(getActivity(), "Hide Ads", "Basic account is ad sponsored. Only premium users can remove ads. Please consider upgrading.", false);
            }
        });

        return view;
    }
}
