/*
 * Integer codes for the sign-in providers, numbered 1 to 4.
 */
package model;

/**
 * No constant uses 0, so a zero value matches none of these providers.
 */
public class ProviderTypes {
    public static final int INSTAGRAM = 1;
    public static final int TWITTER = 2;
    public static final int FACEBOOK = 3;
    public static final int GOOGLE = 4;

}
