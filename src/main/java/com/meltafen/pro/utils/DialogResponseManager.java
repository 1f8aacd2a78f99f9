package com.meltafen.pro.utils;

/**
 * Answer of a two-button dialog: true for the positive button, false for the other.
 */
public interface DialogResponseManager {
    /**
     * Implementations learn only which side was pressed, not which dialog asked.
     */
    void response(boolean isOkay);
}
