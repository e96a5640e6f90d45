/*
 * Holds the settings and state of one widget: feed and section identity, titles, update schedule,
 * flags and icon data, exposed through plain getters and setters. It implements Serializable and
 * carries @Parcel, and Widget$$Parcelable reads and writes each of its instance fields by name, so
 * renaming or retyping a field must be matched there. The one method with real logic,
 * getSectionIconString, turns the stored icon data into a drawable resource id using the app's
 * resources.
 */
package model;

import android.content.Context;

import com.newstab.R;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class Widget implements Serializable {

    private static final long serialVersionUID = 8548780724645061855L;

    private String feedUrl;
    private int widgetId;
    /**
     * These strings start empty rather than null, unlike feedUrl, widgetMessage, feedIconUrl,
     * userEmail, sectionIconString, sortContent and loadType. Defaults apply only to instances
     * built with new, because reading from a parcel overwrites every field, including with null.
     */
    private String sectionId = "";
    private String sectionName = "";
    private String widgetTitle = "";
    private String feedId = "";
    private int numberOfStories;
    private String widgetMessage;
    private String feedIconUrl;
    /**
     * A new widget starts in first-time setup with readOnScroll true and updateInterval 6, while
     * the other ints and flags start at 0 or false.
     */
    private boolean isFirstTimeSetup = true;
    private int updateInterval = 6;
    private int hourOfUpdate;
    private int minuteOfUpdate;
    private int downloadStatus;
    private boolean readOnScroll = true;
    private boolean isActive;
    private String userEmail;

    private boolean shouldRefresh;
    private int numberOfArticles;
    private String sectionIconString;
    private String sortContent;

    public String getLoadType() {
        return loadType;
    }

    public int getRetryCounter() {
        return retryCounter;
    }

    public void setRetryCounter(int retryCounter) {
        this.retryCounter = retryCounter;
    }

    private int retryCounter;

    /**
     * Only "TRENDING" and "SECTION" change how getSectionIconString derives the icon name, and
     * only when sectionIcon is positive. The comparison is case-sensitive and tolerates null
     * because the literal is on the left.
     */
    private String loadType;


    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getFeedIconUrl() {
        return feedIconUrl;
    }

    public String getFeedId() {
        return feedId;
    }

    public int getHourOfUpdate() {
        return hourOfUpdate;
    }

    public int getMinuteOfUpdate() {
        return minuteOfUpdate;
    }

    public boolean isActive() {
        return isActive;
    }

    public int getNumberOfArticles() {
        return numberOfArticles;
    }

    public int getSectionColor() {
        return sectionColor;
    }

    private int sectionColor;

    public int getNumberOfStories() {
        return numberOfStories;
    }


    public boolean getReadOnScroll() {
        return readOnScroll;
    }

    public boolean shouldRefresh() {
        return shouldRefresh;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getSectionIcon() {
        return sectionIcon;
    }

    /**
     * Acts as a switch in getSectionIconString: a positive value turns on loadType-based naming,
     * and its value is the fallback result when no drawable matches.
     */
    private int sectionIcon;


    public int getUpdateInterval() {
        return updateInterval;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getWidgetTitle() {
        return widgetTitle;
    }

    public boolean isFirstTimeSetup() {
        return isFirstTimeSetup;
    }

    public String getSortContent() {
        return sortContent;
    }

    public String getWidgetMessage() {
        return widgetMessage;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setFeedIconUrl(String feedIconUrl) {
        this.feedIconUrl = feedIconUrl;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFirstTimeSetup(boolean firstTimeSetup) {
        isFirstTimeSetup = firstTimeSetup;
    }

    public void setHourOfUpdate(int hourOfUpdate) {
        this.hourOfUpdate = hourOfUpdate;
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

    /*
     * Resolves the drawable resource for the section icon, falling back to sectionIcon
     * when no drawable with the derived name exists.
     * */
    public int getSectionIconString(Context context) {


        // Needs either a non-empty stored name or a nonzero sectionIcon. With neither, the method
        // returns 0 without touching the resources.
        if ((sectionIconString != null && !sectionIconString.equals("")) || (sectionIcon != 0)) {
            if (sectionIcon > 0) {
                // These branches overwrite the sectionIconString field itself, so the derived name
                // persists and is what gets parceled or serialized afterward. Example: sectionIcon
                // 5, loadType "SECTION" and sectionName "Sports" give "sportssidenew", and with no
                // drawable by that name the result is 5.
                if ("TRENDING".equals(loadType)) {
                    sectionIconString = "trending_icon";
                } else if ("SECTION".equals(loadType)) {
                    sectionIconString = sectionName.toLowerCase() + "sidenew";
                }
                try {
                    // getIdentifier returns 0 when no drawable of that name exists in the app's
                    // package.
                    int sectionIconResource = context.getResources().getIdentifier(sectionIconString, "drawable", context.getPackageName());

                    if (sectionIconResource == 0) {
                        return sectionIcon;
                    } else {
                        return sectionIconResource;
                    }

                } catch (Exception ex) {
                    // Any failure during the lookup falls back to the stored sectionIcon id.
                    return sectionIcon;
                }
            } else {
                // Reached when sectionIcon is zero or negative, so the stored name is used
                // unchanged. A miss returns sectionIcon itself, which here is 0 or negative.
                try {
                    int sectionIconResource = context.getResources().getIdentifier(sectionIconString, "drawable", context.getPackageName());

                    if (sectionIconResource == 0) {
                        return sectionIcon;
                    } else {
                        return sectionIconResource;
                    }

                } catch (Exception ex) {
                    // Unlike the positive-icon branch, a failure here yields the zz_empty drawable
                    // rather than sectionIcon.
                    return R.drawable.zz_empty;
                }

            }

        }
        return 0;
    }

    public void setSectionIcon(int sectionIcon) {
        this.sectionIcon = sectionIcon;
    }

    public void setSectionIconString(String sectionIconString) {
        this.sectionIconString = sectionIconString;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setReadOnScroll(boolean readOnScroll) {
        this.readOnScroll = readOnScroll;
    }

    public void setShowWidgetTitle(boolean showWidgetTitle) {
        this.showWidgetTitle = showWidgetTitle;
    }

    public void setSectionColor(int sectionColor) {
        this.sectionColor = sectionColor;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public void setSortContent(String sortContent) {
        this.sortContent = sortContent;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetMessage(String widgetMessage) {
        this.widgetMessage = widgetMessage;
    }

    public void setWidgetTitle(String widgetTitle) {
        this.widgetTitle = widgetTitle;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public boolean getShowWidgetTitle() {
        return showWidgetTitle;
    }

    private boolean showWidgetTitle;
}
