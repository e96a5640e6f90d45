/*
 * Shows the digests of one mode, either subscriptions or one-time downloads, as a grid and lets
 * the user open, refresh, reconfigure or remove each one. The mode flag comes from the fragment
 * arguments in onCreate. onCreate then loads the stored digest list, stamps each digest with its
 * file's last-modified date and sorts the list newest first. onCreateView builds the grid and the
 * empty-list panel around that same list. The adapter holds the very list object the fragment
 * edits, so menu-driven removals and status changes reach the grid through notify calls, and rows
 * whose download status is 0 keep polling storage every 5.1 seconds.
 */
package garsalia;

import activities.AppController;
import activities.DigestPager;
import activities.DigestSubscriptions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.newstab.R;

import daltador.main.AppHelper;
import daltador.main.Connectivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Digest;
import model.DigestData;

/**
 * Must be created through getNewInstance, because onCreate reads the mode flag from the arguments
 * bundle and gets no bundle otherwise.
 */
public class ReaderFragment extends Fragment {

    DigestAdapter digestAdapter;
    View mView;
    /**
     * Built in onCreate and shared by reference with digestAdapter, so every index passed to a
     * notifyItem call refers to this list.
     */
    ArrayList<Digest> digests;
    /**
     * Key under which getNewInstance stores the mode flag in the arguments bundle.
     */
    private static String IS_SUBSCRIPTIONS = "IS_SUBSCRIPTIONS";
    /**
     * True for the subscriptions page and false for one-time downloads; it picks the data source,
     * texts, popup menu and the one-time flag passed to AppController.
     */
    private boolean isSubscriptions;

    /**
     * Switches between the empty-list panel and the grid by list size, so it needs mView, which is
     * set in onCreateView. With zero digests it hides the grid, loads the icon and sets the empty
     * text for the current mode; otherwise it only swaps visibility.
     */
    private void checkDigestList(ArrayList<Digest> digestList) {
        LinearLayout mEmptyDigest = (LinearLayout) mView.findViewById(R.id.empty_digest_cont);
        RecyclerView mRecycler = (RecyclerView) mView.findViewById(R.id.digests_recycler);
        if(digestList.size() == 0) {
            mEmptyDigest.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            ImageView mTrendingIcon = (ImageView) mEmptyDigest.findViewById(R.id.digest_icon);
            Glide.with(getContext()).load(R.drawable.trending_icon).into(mTrendingIcon);
            TextView mEmptyDigestText = (TextView) mEmptyDigest.findViewById(R.id.textView15);
            String emptyListDesc = isSubscriptions ? "Your digest list is empty. Please press button below to add digest." : "Your One Time Downloads list is empty.";
            mEmptyDigestText.setText(emptyListDesc);
        }else {
            mRecycler.setVisibility(View.VISIBLE);
            mEmptyDigest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag has to be read before initializeData, since it decides which stored list is
        // loaded.
        isSubscriptions = getArguments().getBoolean(IS_SUBSCRIPTIONS);
        // Loading here, before any view exists, lets onCreateView use digests straight away.
        initializeData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garsalia_fragment, container, false);
        // Kept so checkDigestList can find the panels again later, for example after a removal.
        mView = view;
        initializeDigestsRecycler(view);
        return view;
    }


    /**
     * Stores the mode in the arguments bundle, which the fragment keeps when the system recreates
     * it.
     */
    public static ReaderFragment getNewInstance(boolean isSubscription) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SUBSCRIPTIONS, isSubscription);
        ReaderFragment readerFragment = new ReaderFragment();
        readerFragment.setArguments(bundle);
        return readerFragment;
    }

    /**
     * Builds a new list holding the same Digest objects and sets each one's last-modified date
     * from its stored file. The file key is the feed id for FEED digests and the section id for
     * SECTION and TRENDING ones; any other load type keeps the empty key. The input digests are
     * changed in place, since the same objects go into the result.
     */
    private ArrayList<Digest> createListForReader(ArrayList<Digest> digestList) {
        ArrayList<Digest> digests = new ArrayList<>();
        for(int i = 0; digestList.size() > i; i++) {
            String sectionId = "";
            switch (digestList.get(i).getLoadType()) {
                case "FEED":
                    sectionId = digestList.get(i).getFeedId();
                    break;
                case "SECTION":
                case "TRENDING":
                    sectionId = digestList.get(i).getSectionId();
                    break;
            }

            digestList.get(i).setLastModified(
                    AppController.getFileLastModifiedDate(
                            sectionId,
                            Integer.toString(digestList.get(i).getDigestId())
                    )
            );
            digests.add(digestList.get(i));
        }
        return digests;
    }

    /**
     * Loads the stored list for the current mode and sorts it by last-modified date, newest first,
     * because the comparator compares t1 against digest rather than the other way round.
     */
    private void initializeData() {
        DigestData digestData;
        if(isSubscriptions)  digestData = AppController.loadDigestData(getContext());
        else {
            digestData = AppController.loadDownloadData(getContext());

            // When the loaded download data has no user, the load runs once more and that result
            // is used.
            if(digestData.getUser() == null) {
                digestData = AppController.loadDownloadData(getContext());
            }
        }

        digests = createListForReader(digestData.getDigests());
        Collections.sort(digests, new Comparator<Digest>() {
            @Override
            public int compare(Digest digest, Digest t1) {
                return (t1.getLastModified().compareTo(digest.getLastModified()));
            }
        });
    }


    /**
     * Opens the subscription screen from the add button, with an option value that depends on the
     * mode; while offline it only shows a toast.
     */
    private class OnAddNewDigestClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if(!Connectivity.isConnected(getContext())) {
                AppController.showToast("Not available while offline.", getContext());
                return;
            }

            Intent intent = new Intent(getContext(), DigestSubscriptions.class);
            intent.putExtra("option", isSubscriptions ? 2 : 9);
            startActivity(intent);
        }
    }
    /**
     * Runs checkDigestList first so the empty panel or the grid matches the list. It then attaches
     * an adapter over the shared list and a grid whose column count comes from AppController.
     */
    private void initializeDigestsRecycler(View layout) {
        checkDigestList(digests);
        RecyclerView DigestRecycler = (RecyclerView) layout.findViewById(R.id.digests_recycler);
        digestAdapter = new DigestAdapter(digests);
        DigestRecycler.setLayoutManager(new GridLayoutManager(getContext(), AppController.getNumberOfColumnsForAddContentLists()));
        DigestRecycler.setAdapter(digestAdapter);

        Button addDigest = (Button) layout.findViewById(R.id.add_digest_subscription);
        String addDigestString = isSubscriptions ? "+ Add new subscription" : "+ Download now";
        addDigest.setText(addDigestString);
        addDigest.setOnClickListener(new OnAddNewDigestClickListener());
    }

    /**
     * Starts a fresh download for every digest and sets each to status 0. The single
     * notifyDataSetChanged then rebinds every row into the downloading state, which starts its
     * polling loop.
     */
    public void updateAllDigests() {
        for(int i = 0; i < digests.size(); i++) {
            digests.get(i).setDownloadStatus(0);
            AppController.downloadDigest(getContext(), digests.get(i).getDigestId(), !isSubscriptions, true);
        }
        digestAdapter.notifyDataSetChanged();
    }

    /**
     * Asks AppController to delete the digest, then drops it from the shared list. The scan keeps
     * the last index whose id matches; if none matches, the list is left as it is.
     * notifyItemRemoved updates just that row, and checkDigestList shows the empty panel when the
     * last digest goes.
     */
    private void removeDigest(int digestId) {
        AppController.removeDigest(getContext(), digestId, !isSubscriptions);
        int removedDigestLocation = -1;
        for(int i = 0; i < digests.size(); i++) {
            if(digests.get(i).getDigestId() == digestId) removedDigestLocation = i;
        }
        if(removedDigestLocation == -1) return;
        digests.remove(removedDigestLocation);
        digestAdapter.notifyItemRemoved(removedDigestLocation);
        checkDigestList(digests);
    }

    /**
     * Restarts the download for one digest and sets its local status to 0, so the rebound row
     * shows the downloading view and begins polling. The download call is made even when the id is
     * not in the list.
     */
    private void updateDigest(int digestId) {
        AppController.downloadDigest(getContext(), digestId, !isSubscriptions, true);
        int updateDigestLocation = -1;
        for(int i = 0; i < digests.size(); i++) {
            if(digests.get(i).getDigestId() == digestId) updateDigestLocation = i;
        }
        if(updateDigestLocation == -1) return;
        digests.get(updateDigestLocation).setDownloadStatus(0);
        digestAdapter.notifyItemChanged(updateDigestLocation);
    }

    /**
     * Opens the subscription screen with option 3 for one digest, passing its id.
     */
    private void openDigestSettings(int digestId) {
        AppController.logUserAction("Open digest settings");
        Intent digestSettingsIntent = new Intent(getContext(), DigestSubscriptions.class);
        digestSettingsIntent.putExtra("option", 3);
        digestSettingsIntent.putExtra("digestId", digestId);
        startActivity(digestSettingsIntent);
    }

    /**
     * Handles the per-digest popup menu. The id is captured when the menu is built, so later list
     * changes do not alter which digest is acted on.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        int mDigestId;

        public OnMenuItemClickListener(int digestId) {
            mDigestId = digestId;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.settings:
                    openDigestSettings(mDigestId);
                    break;

                case R.id.update:
                    updateDigest(mDigestId);
                    break;

                case R.id.remove:
                    removeDigest(mDigestId);
                    break;
            }
            // False reports the click as not consumed to the popup; the chosen action has already
            // run.
            return false;
        }
    }

    /**
     * Builds the popup menu for one digest, choosing the menu resource by mode. It refuses to open
     * while offline, so none of the menu actions can start without a connection.
     */
    private class OnDigestOverflowClickListener implements View.OnClickListener {

        int mDigestId;

        public OnDigestOverflowClickListener(int digestId) {
            mDigestId = digestId;
        }

        @Override
        public void onClick(View view) {
            if(!Connectivity.isConnected(getContext())) {
                AppController.showToast("Not available while offline.", getContext());
                return;
            }

            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener(mDigestId));
            if(isSubscriptions) popupMenu.inflate(R.menu.garsalia_subscriptions_menu);
            else popupMenu.inflate(R.menu.garsalia_downloads_menu);
            popupMenu.show();
        }
    }

    /**
     * Opens a digest in the pager, keyed by feed id or section id as in createListForReader; a
     * digest with zero articles only gets a toast.
     */
    private class OnDigestClickListener implements View.OnClickListener {

        Digest mDigest;

        public OnDigestClickListener(Digest digest) {
            mDigest = digest;
        }

        @Override
        public void onClick(View view) {
            if(mDigest.getNumberOfArticles() == 0) {
                AppController.showToast("Digest is empty", getActivity());
                return;
            }

            Intent digestIntent = new Intent(getContext(), DigestPager.class);
            switch (mDigest.getLoadType()) {
                case "FEED":
                    digestIntent.putExtra("ID", mDigest.getFeedId());
                    break;
                case "TRENDING":
                case "SECTION":
                    digestIntent.putExtra("ID", mDigest.getSectionId());
                    break;
            }
            // Setting the flag on the shared object means the row uses the read style the next
            // time it is bound.
            mDigest.setRead(true);
            digestIntent.putExtra("digestId", mDigest.getDigestId());
            digestIntent.putExtra("is_from_garsalia", true);
            digestIntent.putExtra("is_one_time_download", !isSubscriptions);
            startActivity(digestIntent);
        }
    }

    /**
     * Binds the shared digest list to grid rows; besides drawing, onBindViewHolder drives download
     * polling for rows in status 0.
     */
    private class DigestAdapter extends RecyclerView.Adapter<DigestAdapter.ViewHolder> {

        private ArrayList<Digest> mDigests;

        public DigestAdapter(ArrayList<Digest> digests) {
            mDigests = digests;
        }

        @Override
        public int getItemCount() {
            return mDigests.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Skips binding once the host activity is destroyed, so Glide and getResources are not
            // called on it.
            if(AppController.checkIfActivityIsDestroyed(getActivity())) return;
            // dontTransform leaves the image untransformed by Glide, and SOURCE caching keeps the
            // original download on disk.
            Glide.with(getContext()).load(mDigests.get(position).getDigestImageUrl()).dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mDigestImage);
            // Read digests get the dark background; unread ones get their section color.
            if(mDigests.get(position).isRead())
                holder.mDigestBcg.setBackgroundColor(getResources().getColor(R.color.darkColor));
            else holder.mDigestBcg.setBackgroundColor(mDigests.get(position).getSectionColor());

            holder.mDigestName.setText(mDigests.get(position).getDigestTitle());
            holder.itemView.setOnClickListener(new OnDigestClickListener(mDigests.get(position)));

            // Same id choice as createListForReader; only the update-time branch below uses it.
            String sectionId = "";
            switch (mDigests.get(position).getLoadType()) {
                case "FEED":
                    sectionId = mDigests.get(position).getFeedId();
                    break;
                case "SECTION":
                case "TRENDING":
                    sectionId = mDigests.get(position).getSectionId();
                    break;
            }
            if(mDigests.get(position).isRead()) {
                holder.mIsRead.setVisibility(View.VISIBLE);
                holder.mDigestImage.setColorFilter(AppHelper.getImageFiltered(true));
            }
            else  {
                holder.mDigestImage.setColorFilter(AppHelper.getImageFiltered(false));
                holder.mIsRead.setVisibility(View.GONE);
            }
            // Status 0: download still in progress, poll until it finishes
            if(mDigests.get(position).getDownloadStatus() == 0) {
                holder.mInfoCont.setVisibility(View.GONE);
                holder.mDownloading.setVisibility(View.VISIBLE);
                // The tag records which digest this holder was bound for, so the delayed check can
                // find that digest again after the list shifts.
                holder.mDownloading.setTag(mDigests.get(position).getDigestId());
                // Each bind in status 0 counts one poll. Starting from 0, binds one to five raise
                // the counter to 5; the sixth sees 5 > 4, starts the download again and resets the
                // counter to 0.
                int retryCounter = mDigests.get(position).getReadeRetryCounter();
                if(retryCounter > 4) {
                    AppController.downloadDigest(getContext(), mDigests.get(position).getDigestId(), !isSubscriptions, true);
                    mDigests.get(position).setReadeRetryCounter(0);
                }else
                    mDigests.get(position).setReadeRetryCounter(retryCounter + 1);
                // Each bind in this state posts one check. notifyItemChanged at its end rebinds
                // the row, which posts the next check while the status stays 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(AppController.checkIfActivityIsDestroyed(getActivity())) return;
                        int currentDigestNumber = -1;
                        // Finds the position again by the tagged id, because removals during the
                        // delay may have moved the row.
                        for(int i = 0; i < digests.size(); i++) {
                            if(digests.get(i).getDigestId() == (int)holder.mDownloading.getTag()) currentDigestNumber = i;
                        }
                        if(digests.size() == 0 || currentDigestNumber == -1) return;
                        // Reads the stored digest. Only status 1 or 2 replaces the list entry;
                        // otherwise the status-0 entry stays and the rebind schedules another
                        // poll.
                        Digest checkDigest = AppController.getDigestByDigestId(getContext(), mDigests.get(currentDigestNumber).getDigestId(), !isSubscriptions);
                        if(checkDigest == null) return;
                        if(checkDigest.getDownloadStatus() == 1 || checkDigest.getDownloadStatus() == 2)
                            mDigests.set(currentDigestNumber, checkDigest);
                        notifyItemChanged(currentDigestNumber);
                    }
                }, 5100);
            }
            else {
                holder.mInfoCont.setVisibility(View.VISIBLE);
                holder.mDownloading.setVisibility(View.GONE);
                holder.mNumberOfArticles.setText(Integer.toString(mDigests.get(position).getNumberOfArticles()));
                holder.mSeparator.setTextColor(mDigests.get(position).getSectionColor());
                // The time text comes from the file's last-modified value for this digest. When it
                // is longer than two characters, the first two are bolded, so "12 minutes" becomes
                // "<b>12</b>  minutes" before Html.fromHtml renders it.
                String updateTime = AppHelper.getTimeStamp(AppController.getFileLastModified(sectionId, Integer.toString(mDigests.get(position).getDigestId())).toString(), true);
                if(updateTime.length() > 2) updateTime = "<b>" + updateTime.substring(0, 2) +"</b> " + updateTime.substring(2);
                holder.mDigestUpdateTime.setText(Html.fromHtml(updateTime));
                // Status 2 rows get an asterisk appended to the rendered time.
                if(mDigests.get(position).getDownloadStatus() == 2) holder.mDigestUpdateTime.setText(TextUtils.concat(holder.mDigestUpdateTime.getText(), " *"));
            }
            // Set in both states, so the menu can be opened while a download is still running.
            holder.mDigestConf.setOnClickListener(new OnDigestOverflowClickListener(mDigests.get(position).getDigestId()));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.garsalia_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Looks up the row's child views once per inflated item, so binding does not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView mDigestImage;
            public TextView mDigestName;
            public TextView mNumberOfArticles;
            public TextView mSeparator;
            public TextView mDigestUpdateTime;
            public ImageView mDigestConf;
            public LinearLayout mDigestBcg;
            public LinearLayout mDownloading;
            public LinearLayout mInfoCont;
            public ImageView mIsRead;

            public ViewHolder(View itemView) {
                super(itemView);
                mDigestImage = (ImageView) itemView.findViewById(R.id.digest_image);
                mDigestName = (TextView) itemView.findViewById(R.id.digest_name);
                mDigestUpdateTime = (TextView) itemView.findViewById(R.id.digest_update_time);
                mNumberOfArticles = (TextView) itemView.findViewById(R.id.number_of_articles);
                mSeparator = (TextView) itemView.findViewById(R.id.separator);
                mDigestConf = (ImageView) itemView.findViewById(R.id.digest_conf);
                mIsRead = (ImageView) itemView.findViewById(R.id.is_read);
                mDownloading = (LinearLayout) itemView.findViewById(R.id.digest_downloading);
                mDigestBcg = (LinearLayout) itemView.findViewById(R.id.digest_bcg);
                mInfoCont = (LinearLayout) itemView.findViewById(R.id.digest_info);
            }
        }
    }
}
