/*
 * Turns the article list into pager pages, one per entry: entries with the ad placeholder item
 * type become AdFragment, the rest ArticleFragment built from the entry and the three flags.
 * instantiateItem and destroyItem keep a map from position to the fragment the pager currently
 * holds, which getRegisteredFragment reads.
 */
package welvivo;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import model.Article;

/**
 * Pages of ArticlePager: an ArticleFragment per article, and an AdFragment for each ad placeholder
 * that ArticlePager put between the articles.
 */
public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    // Item type of the ad placeholders, as in ArticlePager
    private static final int TYPE_AD_ITEM = 9876;

    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    ArrayList<Article> articles;
    boolean isWidget, isDigest, isFromPinned;

    public ArticlePagerAdapter(FragmentManager fm, ArrayList<Article> articles, boolean isWidget,
                               boolean isDigest, boolean isFromPinned, Activity activity) {
        super(fm);
        this.articles = articles;
        this.isWidget = isWidget;
        this.isDigest = isDigest;
        this.isFromPinned = isFromPinned;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped so that getRegisteredFragment returns null for a page the pager has let go.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Ads are list entries with their own positions, so an ad at index 3 gives an AdFragment
        // and index 4 the next article.
        if (articles.get(position).getItemType() == TYPE_AD_ITEM) {
            return new AdFragment();
        }
        return ArticleFragment.getNewInstance(position, articles.get(position), isWidget, isDigest, isFromPinned);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment it already holds without calling getItem, so the map is
        // filled here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
