package almelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.newstab.R;

/**
 * Closing page of a digest. DigestPager closes the digest as soon as this page is selected, so it
 * only shows the end of the digest while the user swipes to it.
 */
public class SwipeDigestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe_digest, container, false);
    }
}
