package daltador.listeners;

import activities.AppController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import daltador.main.Connectivity;

import model.Article;

/**
 * Listener used for sharing article urls through the system share chooser.
 */
public class OnShareItemClick implements View.OnClickListener {

    private Article mArticle;
    private Context mContext;

    public OnShareItemClick(Article article, Context context) {
        this.mArticle = article;
        this.mContext = context;
    }



    /**
     * Does nothing when no article was given, so no share is logged or started. The signature
     * setting counts as on until it is saved.
     */
    private void getShareUrl() {

        if (mArticle == null) return;

        // obtain add signature to share article value from settings
        SharedPreferences prefs = mContext.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);
        boolean addSignature = prefs.getBoolean("addSignatureToShareArticle", true);

        // share article
        shareArticle(mArticle.getTitle(), mArticle.getUrlToFullArticle(), addSignature);

    }

    private void shareArticle(String articleTitle, String articleUrl, boolean addSignature) {

        AppController.logUserAction("Share article");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // For article url "a/b" with signature on, the body is the link ending "?share=a/b", two
        // line separators, then "via site.example".
        String shareBody = "https://www.site.example/?share="
                + articleUrl + System.getProperty("line.separator")
                + System.getProperty("line.separator")
                + (addSignature ? "via site.example" : "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The subject is the title plus " [Site]" when signing, e.g. "News [Site]".
        String shareSub = articleTitle
                + (addSignature ? " [Site]" : "");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);

        // open chooser for sharing the article
        mContext.startActivity(Intent.createChooser(sharingIntent, "Share to:"));

    }

    /**
     * Offline taps only show a toast, and nothing is logged or shared.
     */
    @Override
    public void onClick(View view) {
        // check if device is offline and if so
        // do not proceed
        if (!Connectivity.isConnected(mContext)) {
            AppController.showToast("Not available while offline.", mContext);
            return;
        }

        // shares the article
        getShareUrl();
    }
}
