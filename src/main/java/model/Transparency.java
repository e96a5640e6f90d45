/*
 * Offers fixed two-character hex strings, plus a random pick among them.
 */
package model;

import java.util.Random;

public class Transparency {

    public static final String TWO = "33";
    public static final String FOUR = "66";
    public static final String FIVE = "80";
    public static final String SIX = "99";
    public static final String EIGHT = "CC";

    public static String getRandomTransparency() {
        // nextInt(5) yields 0 to 4, one value per constant with equal chance, so the default
        // branch is never reached.
        int nextInt = new Random().nextInt(5);
        switch (nextInt) {
            case 0:
                return TWO;
            case 1:
                return FOUR;
            case 2:
                return FIVE;
            case 3:
                return SIX;
            case 4:
                return EIGHT;
            default:
                return FIVE;
        }
    }

    public static String getSixTransparency() {
        return SIX;
    }
}
