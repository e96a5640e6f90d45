/*
 * Shows each Comment of the given list as a comment_item row with avatar, name, date and text.
 * Only rows whose userId equals the uid passed in get a remove button. The adapter keeps the
 * caller's list rather than a copy and never changes it itself. Removal goes through a confirm
 * dialog that deletes comments/<id> under the article reference, so rows change only when the
 * caller updates that list.
 */
package welvivo;

import activities.AppController;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.newstab.R;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Comment;

/**
 * Lists the comments of an article. The user's own comments carry a remove button, which deletes
 * the comment from the article's node; the callers' value listener then rebuilds the list.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private ArrayList<Comment> mComments;
    // The article's node, articles/<alias>
    private DatabaseReference mArticleRef;
    /**
     * The uid compared with each comment's userId; when null, no row offers removal.
     */
    private String mUid;

    /**
     * The article URL is handed over by both callers; the list does not need it.
     */
    public CommentsAdapter(Activity activity, ArrayList<Comment> comments, DatabaseReference articleRef,
                           String uid, String articleUrl) {
        this.mActivity = activity;
        this.mComments = comments;
        this.mArticleRef = articleRef;
        this.mUid = uid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Final so the click listener keeps this row's own Comment instead of looking the position
        // up again after the list may have changed.
        final Comment comment = mComments.get(position);

        holder.username.setText(comment.getUsername());
        holder.date.setText(comment.getDate());
        holder.text.setText(comment.getText());

        // A null or empty avatar URL shows the bundled avatar drawable; a URL that fails to load
        // falls back to the same drawable through error().
        if (comment.getAvatar() != null && !comment.getAvatar().equals("")) {
            Glide.with(mActivity).load(comment.getAvatar()).dontAnimate().error(R.drawable.avatar).into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.avatar);
        }

        // Only the author may remove a comment
        if (mUid != null && mUid.equals(comment.getUserId())) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveCommentDialog(comment);
                }
            });
        } else {
            // Rows are recycled, so the button is hidden and its listener cleared here; otherwise
            // a row that once held the user's comment would keep a listener that removes that old
            // comment.
            holder.remove.setVisibility(View.GONE);
            holder.remove.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    private void showRemoveCommentDialog(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Remove comment").setMessage("Your comment will be removed from this article.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.logUserAction("Remove comment");
                        // Only the server node is deleted here; the row stays until the list this
                        // adapter holds is updated and the adapter is told.
                        mArticleRef.child("comments").child(comment.getId()).removeValue();
                    }
                })
                .setNeutralButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons are coloured only after show(), since getButton hands them out once the
        // dialog has built its views.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(mActivity.getResources().getColor(R.color.alert_btn_color));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mActivity.getResources().getColor(R.color.alert_btn_color));
    }

    /**
     * Looks up the five views of a comment_item row once per holder, so binding a recycled row
     * does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView username, date, text;
        public ImageView remove;

        public ViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.comment_avatar);
            username = (TextView) view.findViewById(R.id.comment_username);
            date = (TextView) view.findViewById(R.id.comment_date);
            text = (TextView) view.findViewById(R.id.comment_text);
            remove = (ImageView) view.findViewById(R.id.comment_remove);
        }
    }
}
