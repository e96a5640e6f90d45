/*
 * String tags naming the kinds of content load: feed, section and trending.
 */
package model;

/**
 * Each constant's value is its own name in capitals.
 */
public class LoadTypes {
    public static final String FEED = "FEED";
    public static final String SECTION= "SECTION";
    public static final String TRENDING = "TRENDING" ;
}
