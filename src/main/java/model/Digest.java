/*
 * Holds one digest entry: ids, titles, URLs, section styling, counters, update time and read and
 * active flags, all private and reached through getters and setters. Parceler's wrapper reaches
 * the private fields by name, and the class is also Java Serializable. The only method with logic,
 * getSectionIconString, turns the stored icon data into a drawable resource id using the Context
 * passed in, and may overwrite sectionIconString along the way.
 */
package model;

import android.content.Context;

import com.newstab.R;

import java.io.Serializable;
import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Digest implements Serializable {
	private static final long serialVersionUID = -6977636270163064209L;
	/**
	 * sectionIcon also serves as the fallback resource id returned by getSectionIconString when a
	 * named drawable is not found.
	 */
	private int sectionIcon, retryCounter, sectionColor, digestId,
			numberOfStories, hourOfUpdate, downloadStatus, numberOfArticles,
            minuteOfUpdate;
    /**
     * digestImageUrl is the only string here with an initial value; the others start null.
     */
    private String sortContent, sectionId, feedIconUrl, loadType, feedUrl,
			digestImageUrl = "", digestTitle, sectionName, feedId, sectionIconString;
    private boolean isRead, isActive;
    private Date lastModified;
    private int readeRetryCounter;

    public int getDigestId() {
        return digestId;
    }

    public String getDigestImageUrl() {
        return digestImageUrl;
    }

    public String getDigestTitle() {
        return digestTitle;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getFeedIconUrl() {
        return feedIconUrl;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public int getHourOfUpdate() {
        return hourOfUpdate;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getLoadType() {
        return loadType;
    }

    public int getMinuteOfUpdate() {
        return minuteOfUpdate;
    }

    public int getNumberOfArticles() {
        return numberOfArticles;
    }

    public int getNumberOfStories() {
        return numberOfStories;
    }

    public int getReadeRetryCounter() {
        return readeRetryCounter;
    }

    public int getRetryCounter() {
        return retryCounter;
    }

    public int getSectionColor() {
        return sectionColor;
    }

    public int getSectionIcon() {
        return sectionIcon;
    }

    /**
     * Returns an int resource id, not a string. When neither a name nor an id is set it returns 0.
     * With a positive sectionIcon it may derive a name from loadType and falls back to
     * sectionIcon; otherwise it looks up the stored name, falling back to sectionIcon or, on an
     * exception, to R.drawable.zz_empty. A Context is required for the resource lookup.
     */
    public int getSectionIconString(Context context) {
        // Neither an icon name nor an icon id is set
        if ((sectionIconString == null || sectionIconString.equals("")) && sectionIcon == 0)
            return 0;
        else if (sectionIcon > 0) {
            // For TRENDING or SECTION the stored sectionIconString is overwritten, so later calls
            // and parcelling see the derived name; other load types keep the existing name.
            // Example: sectionIcon 7, loadType SECTION and sectionName World give worldsidenew.
            if (loadType.equals("TRENDING")) {
                sectionIconString = "trending_icon";
            } else if (loadType.equals("SECTION")) {
                sectionIconString = sectionName.toLowerCase() + "sidenew";
            }
            try {
                // getIdentifier returns 0 when no drawable has that name, so in the example above
                // a missing worldsidenew yields 7.
                int resourceId = context.getResources().getIdentifier(
                        sectionIconString, "drawable", context.getPackageName());
                if (resourceId == 0)
                    return sectionIcon;
                else
                    return resourceId;
            } catch (Exception e) {
                // Any exception during the lookup also falls back to the positive sectionIcon.
                return sectionIcon;
            }
        } else {
            // Reached when sectionIcon is not positive and either a name is set or sectionIcon is
            // negative.
            try {
                int resourceId = context.getResources().getIdentifier(
                        sectionIconString, "drawable", context.getPackageName());
                // A 0 from getIdentifier returns sectionIcon, which on this path is zero or
                // negative.
                if (resourceId == 0)
                    return sectionIcon;
                else
                    return resourceId;
            } catch (Exception e) {
                // Unlike the positive-icon path, an exception here returns the zz_empty drawable
                // instead of sectionIcon.
                return R.drawable.zz_empty;
            }
        }
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSortContent() {
        return sortContent;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setDigestId(int digestId) {
        this.digestId = digestId;
    }

    public void setDigestImageUrl(String digestImageUrl) {
        this.digestImageUrl = digestImageUrl;
    }

    public void setDigestTitle(String digestTitle) {
        this.digestTitle = digestTitle;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setFeedIconUrl(String feedIconUrl) {
        this.feedIconUrl = feedIconUrl;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setHourOfUpdate(int hourOfUpdate) {
        this.hourOfUpdate = hourOfUpdate;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public void setMinuteOfUpdate(int minuteOfUpdate) {
        this.minuteOfUpdate = minuteOfUpdate;
    }

    public void setNumberOfArticles(int numberOfArticles) {
        this.numberOfArticles = numberOfArticles;
    }

    public void setNumberOfStories(int numberOfStories) {
        this.numberOfStories = numberOfStories;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setReadeRetryCounter(int readeRetryCounter) {
        this.readeRetryCounter = readeRetryCounter;
    }

    public void setRetryCounter(int retryCounter) {
        this.retryCounter = retryCounter;
    }

    public void setSectionColor(int sectionColor) {
        this.sectionColor = sectionColor;
    }

    public void setSectionIcon(int sectionIcon) {
        this.sectionIcon = sectionIcon;
    }

    /**
     * getSectionIconString may later replace this value when sectionIcon is positive and loadType
     * is TRENDING or SECTION.
     */
    public void setSectionIconString(String sectionIconString) {
        this.sectionIconString = sectionIconString;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSortContent(String sortContent) {
        this.sortContent = sortContent;
    }
}
