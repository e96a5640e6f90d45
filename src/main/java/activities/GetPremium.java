/*
 * Shows a premium offer as swipeable slides with dot indicators and a close button, and passes
 * purchase results to the app's billing helper. The pager adapter is told whether this is the
 * first visit through an "isFts" flag in the default preferences. The flag defaults to true and is
 * set to false at the end of onCreate, so only the first opening gets the first-visit variant.
 */
package activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.newstab.R;

import daltador.main.AppHelper;

import premium.PremiumPagerAdapter;

public class GetPremium extends AppCompatActivity {

	/**
	 * Only results with this request code and RESULT_OK are passed to the billing helper.
	 */
	static final int RC_REQUEST = 10001;

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);

		if (responseCode != RESULT_OK || requestCode != RC_REQUEST) return;
		if (AppController.getBillingHelper() == null) return;

		if (!AppController.getBillingHelper().handleActivityResult(requestCode, responseCode, data)) {
			super.onActivityResult(requestCode, responseCode, data);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_premium);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFts = sharedPref.getBoolean("isFts", true);

		ViewPager pager = (ViewPager) findViewById(R.id.slides_pager);
		// Keeps two pages on each side of the current one alive while swiping.
		pager.setOffscreenPageLimit(2);
		PremiumPagerAdapter adapter = new PremiumPagerAdapter(
				getSupportFragmentManager(),
				isFts
		);
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
                /* Change dots */
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dots_cont);
				// The child at the selected position gets the blue dot and the others grey, which
				// relies on one dot ImageView per page in page order.
				for (int i = 0; i < linearLayout.getChildCount(); i++) {
					if (i == position) {
						Glide.with(GetPremium.this).load(R.drawable.dot_selected_blue).into((ImageView) linearLayout.getChildAt(i));
					} else {
						Glide.with(GetPremium.this).load(R.drawable.dot_selected_grey).into((ImageView) linearLayout.getChildAt(i));
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		ImageView back = (ImageView) findViewById(R.id.closeBtn);
		back.setOnClickListener(new ArrowBackListener());

		AppHelper.initializeStatusBar(this);

		sharedPref.edit().putBoolean("isFts", false).apply();
	}

	private class ArrowBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AppController.logUserAction("Go back from getPremium screen");
			GetPremium.this.finish();
		}
	}
}
