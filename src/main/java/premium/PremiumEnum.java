/*
 * Pairs a headline text with a drawable resource id for each premium entry. FIVE to EIGHT repeat
 * the titles of ONE to FOUR with other images, except that EIGHT reuses premium_4.
 */
package premium;

import com.newstab.R;

/**
 * Hold resource ids of premium
 */
public enum PremiumEnum {
    ONE("Get the most of your NewsTab!", R.drawable.premium_1), TWO("Get unlimited digest subscriptions!", R.drawable.premium_2),
    THREE("Get rid of ads!", R.drawable.premium_3), FOUR("Get unlimited pins (read later)", R.drawable.premium_4),
    FIVE("Get the most of your NewsTab!", R.drawable.premium_1_1), SIX("Get unlimited digest subscriptions!", R.drawable.premium_2_2),
    SEVEN("Get rid of ads!", R.drawable.premium_3_3), EIGHT("Get unlimited pins (read later)", R.drawable.premium_4);


    /**
     * Despite its name, this holds the literal title text, not a resource id.
     */
    private String mTitleResId;
    private int mImageResId;

    PremiumEnum(String titleResId, int imageResId) {
        this.mTitleResId = titleResId;
        this.mImageResId = imageResId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public String getTitleResId() {
        return mTitleResId;
    }
}
