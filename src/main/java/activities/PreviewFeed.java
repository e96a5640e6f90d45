package activities;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.newstab.R;

import material_viewpager.MaterialViewPager;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.header.HeaderDesign;

import oblevex.FeedPreviewAdapterMaterial;

/**
 * Shows the articles of a feed before the user adds it. The "Add feed" item answers RESULT_OK,
 * on which the caller goes on adding the feed; it is hidden when adding is disabled.
 */
public class PreviewFeed extends AppCompatActivity {

    private boolean isAddFeedDisabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_feed);

        // On recreation, go back to the dashboard unless running in multi-window mode on API 24 and above
        if (savedInstanceState != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }

        Bundle b = getIntent().getExtras();
        String feedId = b.getString("feedId");
        String feedUrl = b.getString("feedUrl");
        final String feedIcon = b.getString("feedIcon");
        String feedTitle = b.getString("feedTitle");
        String feedDomain = b.getString("feedDomain");
        final int headerColor = getHeaderColor(b.getInt("feedColor"));
        boolean isTwitterFeed = b.getBoolean("isTwitterFeed", false);
        isAddFeedDisabled = b.getBoolean("isAddFeedDisabled", false);

        MaterialViewPager materialViewPager = (MaterialViewPager) findViewById(R.id.materialViewPager);
        setSupportActionBar(materialViewPager.getToolbar());
        getSupportActionBar().setTitle(feedTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The header has the feed's colour and, when the caller gave one, its image
        materialViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                return HeaderDesign.fromColorAndUrl(headerColor, feedIcon);
            }
        });

        ViewPager viewPager = materialViewPager.getViewPager();
        viewPager.setAdapter(new FeedPreviewAdapterMaterial(getSupportFragmentManager(), this,
                feedId, feedUrl, feedTitle, feedDomain, feedIcon, isTwitterFeed));
        materialViewPager.getPagerTitleStrip().setViewPager(viewPager);
        // The header follows page changes only, so the single page's header is asked for here
        materialViewPager.notifyHeaderChanged();
    }

    /**
     * Callers give either a colour or a colour resource id.
     */
    private int getHeaderColor(int feedColor) {
        try {
            return getResources().getColor(feedColor);
        } catch (Resources.NotFoundException e) {
            return feedColor;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_feed, menu);
        menu.findItem(R.id.preview_add_feed).setVisible(!isAddFeedDisabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.preview_add_feed:
                AppController.logUserAction("Add feed from preview");
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.logActivityName(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MaterialViewPagerHelper.unregister(this);
    }
}
