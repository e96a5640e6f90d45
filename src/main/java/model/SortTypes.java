/*
 * Two fixed string constants naming a sort order, by time or by relevance.
 */
package model;

public class SortTypes {
    public static final String BY_TIME = "by Time";
    public static final String BY_RELEVANCE = "by Relevance";
}
