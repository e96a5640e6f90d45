/*
 * Collects the data for a share-link request: the article URL, the feed's id, name, domain and
 * URL, and whether to include a referrer. Each field has only a setter. @SerializedName fixes its
 * Gson key, so articleUrl is written as ArticleUrl and renaming a field leaves the JSON unchanged.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareUrlRequest implements Serializable {
    @SerializedName("ArticleUrl")
    private String articleUrl;
    @SerializedName("FeedDomain")
    private String feedDomain;
    @SerializedName("FeedId")
    private String feedId;
    @SerializedName("FeedName")
    private String feedName;
    @SerializedName("FeedUrl")
    private String feedUrl;
    @SerializedName("IncludeReferrer")
    private boolean includeReferrer;

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setFeedDomain(String feedDomain) {
        this.feedDomain = feedDomain;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setIncludeReferrer(boolean includeReferrer) {
        this.includeReferrer = includeReferrer;
    }
}
