/*
 * Records, for one section id, whether the whole section is discarded and which feed identifiers
 * are discarded. Fields can only be set, through the setters.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionsAndFeedsToDiscardInner implements Serializable {
    private String SectionId;
    private boolean DiscardThisSection;
    private ArrayList<String> FeedsToDiscard;

    public void setSectionId(String sectionId) {
        SectionId = sectionId;
    }

    public void setDiscardThisSection(boolean discardThisSection) {
        DiscardThisSection = discardThisSection;
    }

    public void setFeedsToDiscard(ArrayList<String> feedsToDiscard) {
        FeedsToDiscard = feedsToDiscard;
    }
}
