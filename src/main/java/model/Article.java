/*
 * A news-article record. Gson fills it from JSON keys named by @SerializedName, Java serialization
 * can store it, and Parceler can parcel it (Article$$Parcelable copies its fields by reflection).
 * Most members are plain getters and setters, but a few getters transform what they return.
 * getDescription may swap in the simplified summary or strip HTML. getImageUrl and getThumbnailUrl
 * prefix "http:" to URLs that start with two slashes and remove every "#038;". Each constructor
 * assigns index, either from AppController's counter or, in the boolean constructor, at random.
 */
package model;

import activities.AppController;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Random;

import org.jsoup.Jsoup;
import org.parceler.Parcel;

@Parcel
public class Article implements Serializable {
    /**
     * Changing this value makes Java serialization reject Article instances written before the
     * change.
     */
    private static final long serialVersionUID = -2999972371697284879L;

    @SerializedName("Id")
    private String id;
    @SerializedName("Url")
    private String urlToFullArticle;
    @SerializedName("Title")
    private String title = "";
    @SerializedName("HtmlSummary")
    private String simplifiedSummary;
    @SerializedName("Summary")
    private String description;
    @SerializedName("CardThumbnailFullArticle")
    private String imageUrl;
    @SerializedName("CardThumbnailRss")
    private String thumbnailUrl;
    @SerializedName("Thumbnail")
    private String thumbnailUrlReal;
    @SerializedName("ImageUrl")
    private String imageUrlReal;
    @SerializedName("ExternalUrl")
    private String externalUrl;
    @SerializedName("FeedId")
    private String feedId;
    private String feedUrl;
    @SerializedName("FullHtmlParsed")
    private boolean fullHtmlParsed;
    @SerializedName("DateCreated")
    private String dateCreated;
    @SerializedName("FavIcon")
    private String favIconUrl;
    @SerializedName("IsPinned")
    private boolean isPinned;
    @SerializedName("CustomOrder")
    private long customOrder;
    @SerializedName("Rsr")
    private double rsr;
    @SerializedName("PubDate")
    private String pubDate;
    @SerializedName("HtmlTitle")
    private String htmlTitle;
    @SerializedName("Author")
    private Author author;
    @SerializedName("AuthorUsername")
    private String authorUsername;
    @SerializedName("OtherParams")
    private String otherParams;
    private String relatedArticles;
    /**
     * Stored and parceled, but isGoogleArticle() does not read it.
     */
    private boolean isGoogleArticle;
    @SerializedName("VideoUrl")
    private String videoUrl;
    @SerializedName("Text")
    private String fullArticleText;
    private boolean isImageGone;
    private boolean isRtlSwaped;
    /**
     * Set through the int constructor or setItemType. Otherwise it stays 0.
     */
    private int itemType;
    /**
     * Starts false. It is exposed through the boxed Boolean getter and setter.
     */
    private boolean markAsRead = false;
    @SerializedName("Alias")
    private String alias;

    private boolean isImageBinded;
    private boolean isThumbnailImageBinded;

    private boolean isImageTimerTriggerd;
    private boolean isImageTimerExpired;


    /**
     * Every instance built this way takes its index from AppController.getArticleIndex().
     * Article$$Parcelable.read also passes through here before overwriting index.
     */
    public Article() {
        setIndex(AppController.getArticleIndex());
    }

    /**
     * Same as the no-arg constructor, but also records the item type.
     */
    public Article(int itemType) {
        this.itemType = itemType;
        setIndex(AppController.getArticleIndex());
    }

    /**
     * Skips AppController's counter and draws a random index. nextInt(1000) yields 0 to 999, so
     * index ends up between 500000 and 500999.
     */
    public Article(boolean ads) {
        Random r = new Random();
        setIndex(r.nextInt(1000) + 500000);
    }

    public String getAlias() {
        return alias;
    }

    public Author getAuthor() {
        return author;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public long getCustomOrder() {
        return customOrder;
    }

    public String getDescription() {
        // Google-sourced summaries: prefer the simplified summary, otherwise strip the HTML
        if(description != null && (description.contains("googleRelatedStories") || description.contains("googleFullCoverage"))) {
            // Returns the simplified summary when it is neither null nor empty.
            if(simplifiedSummary != null && !simplifiedSummary.equals(""))
                return simplifiedSummary;
        }

        // Same test as above. Reaching it means the summary was null or empty, so the HTML in
        // description is parsed and only the body text is returned. For example, "<p>Hi
        // <b>there</b></p>" becomes "Hi there".
        if(description != null && (description.contains("googleRelatedStories") || description.contains("googleFullCoverage"))) {
            return Jsoup.parse(this.description).body().text();
        }


        // Any other description is returned unchanged, including null.
        return this.description;

    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getFavIconUrl() {
        return favIconUrl;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getFullArticleText() {return fullArticleText; }

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public String getId() {
        return id;
    }

    /**
     * Normalises the stored URL and leaves the field itself untouched, returning null when no URL
     * is set.
     */
    public String getImageUrl() {
        if(imageUrl != null) {
            String imagePath = imageUrl;
            if(imagePath.startsWith("//")) {
                // A value starting with "//" has no scheme, so "http:" is prefixed. replace
                // removes every "#038;", which turns "&#038;" into "&".
                imagePath = "http:" + imagePath.replace("#038;", "");
            } else {
                imagePath = imagePath.replace("#038;", "");
            }
            return imagePath;
        } else {
            return null;
        }
    }

    public String getImageUrlReal() {
        return imageUrlReal;
    }

    public int getIndex() {
        return index;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Autoboxes the primitive field, so it never returns null.
     */
    public Boolean getMarkAsRead() {
        return markAsRead;
    }

    public String getPubDate() { return pubDate; }

    public String getRelatedArticles() {
        return relatedArticles;
    }

    public double getRsr() {
        return rsr;
    }

    public String getSimplifiedSummary() {
        return simplifiedSummary;
    }

    public String getThumbnailUrl() {
        // Same normalisation as getImageUrl, applied to thumbnailUrl.
        if(thumbnailUrl != null) {
            String thumbnailPath = thumbnailUrl;
            if(thumbnailPath.startsWith("//")) {
                thumbnailPath = "http:" + thumbnailPath.replace("#038;", "");
            } else {
                thumbnailPath = thumbnailPath.replace("#038;", "");
            }
            return thumbnailPath;
        } else {
            return null;
        }
    }

    public String getThumbnailUrlReal() {
        return thumbnailUrlReal;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlToFullArticle() {
        return urlToFullArticle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isFullHtmlParsed() {
        return fullHtmlParsed;
    }

    /**
     * Always returns false, whatever setIsGoogleArticle stored.
     */
    public boolean isGoogleArticle() {return false;}

    public boolean isImageBinded() {
        return isImageBinded;
    }

    public boolean isImageGone() {
        return isImageGone;
    }

    public boolean isImageTimerExpired() {
        return isImageTimerExpired;
    }

    public boolean isImageTimerTriggerd() {
        return isImageTimerTriggerd;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isRtlSwaped() {
        return isRtlSwaped;
    }

    public boolean isThumbnailImageBinded() {
        return isThumbnailImageBinded;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavIconUrl(String favIconUrl) {
        this.favIconUrl = favIconUrl;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setFullArticleText(String fullArticleText) { this.fullArticleText = fullArticleText; }

    public void setFullHtmlParsed(boolean fullHtmlParsed) {
        this.fullHtmlParsed = fullHtmlParsed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageTimerExpired(boolean imageTimerExpired) {
        isImageTimerExpired = imageTimerExpired;
    }

    public void setImageTimerTriggerd(boolean imageTimerTriggerd) {
        isImageTimerTriggerd = imageTimerTriggerd;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlReal(String imageUrlReal) {
        this.imageUrlReal = imageUrlReal;
    }

    /**
     * Called by every constructor. Parcel reads overwrite it with the written value.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsGoogleArticle(boolean isGoogleArticle) {
        this.isGoogleArticle = isGoogleArticle;
    }

    public void setIsImageBinded(boolean isImageBinded) {
        this.isImageBinded = isImageBinded;
    }

    public void setIsImageGone(boolean isImageGone) {
        this.isImageGone = isImageGone;
    }

    public void setIsPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException.
     */
    public void setMarkAsRead(Boolean value) {
        markAsRead = value;
    }

    public void setOtherParams(String otherParams) {
        this.otherParams = otherParams;
    }

    public void setRelatedArticles(String relatedArticles) {
        this.relatedArticles = relatedArticles;
    }

    public void setRtlSwaped(boolean rtlSwaped) {
        isRtlSwaped = rtlSwaped;
    }

    public void setSimplifiedSummary(String simplifiedSummary) {
        this.simplifiedSummary = simplifiedSummary;
    }

    public void setThumbnailImageBinded(boolean thumbnailImageBinded) {
        isThumbnailImageBinded = thumbnailImageBinded;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbnailUrlReal(String thumbnailUrlReal) {
        this.thumbnailUrlReal = thumbnailUrlReal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private int index;

}
