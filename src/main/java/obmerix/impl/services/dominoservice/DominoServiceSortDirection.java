/*
 * Defines three view sort directions, each carrying a display string that both getValue and
 * toString return.
 */
package obmerix.impl.services.dominoservice;

import obmerix.util.DominoConstants;

/**
 * This class lists the View Service Sort direction options.
 *
 */
public enum DominoServiceSortDirection implements DominoConstants {
    NONE ("None"),
    ASCENDING ("Ascending"),
    DESCENDING ("Descending");

    String mValue;


    DominoServiceSortDirection(String pValue) {
        mValue = pValue;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Returns the display text instead of the constant name, so ASCENDING prints as "Ascending".
     */
    @Override
    public String toString() {
        return mValue;
    }
}
