/*
 * Holds a list of SectionsAndFeedsToDiscardInner entries, set once by the constructor and exposed
 * by no getter.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionsAndFeedsToDiscard implements Serializable {
    private ArrayList<SectionsAndFeedsToDiscardInner> SectionsAndFeedsToDiscard;

    public SectionsAndFeedsToDiscard(ArrayList<SectionsAndFeedsToDiscardInner> SectionsAndFeedsToDiscard) {
        this.SectionsAndFeedsToDiscard = SectionsAndFeedsToDiscard;
    }
}
