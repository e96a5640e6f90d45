package almelio;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import model.Article;
import model.Digest;

/**
 * Pages of DigestPager. The list holds one placeholder in front and two at the end: page 0 is the
 * welcome page, then one DigestFragment per article, and the two last pages close the digest.
 */
public class DigestPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Entries are keyed by page position. They are added in instantiateItem and removed in
     * destroyItem, so only live fragments remain.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    ArrayList<Article> articles;
    Digest digest;
    boolean isOneTimeDownload;

    public DigestPagerAdapter(FragmentManager fm, ArrayList<Article> articles, Digest digest,
                              boolean isOneTimeDownload, Activity activity) {
        super(fm);
        this.articles = articles;
        this.digest = digest;
        this.isOneTimeDownload = isOneTimeDownload;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return WelcomeDigestFragment.getNewInstance(articles, digest, isOneTimeDownload);
        }
        // The two trailing placeholders
        if (position >= articles.size() - 2) {
            return new SwipeDigestFragment();
        }
        // The page number shown on the article is its position, so the first article is 1.
        return DigestFragment.getNewInstance(position, articles.get(position), digest.getSectionName(),
                digest.getSectionColor(), digest.getSectionId());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild the pages, so display settings
        // changed in DigestPager reach them.
        return POSITION_NONE;
    }

    public Fragment getRegisteredFragment(int position) {
        // This returns null for a page that is not currently instantiated.
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
