/*
 * Keeps two parallel lists built from one array of font file names: the raw names as given, and
 * display names with ".ttf" removed and hyphens and dots turned into spaces. Lookups by position
 * return null instead of throwing when the list is missing or the position is past its end, and
 * getRawData hands back the display names as an array.
 */
package com.meltafen.pro.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FontsHolder {
    private List<String> displayNames;
    private List<String> fontNames;

    /**
     * With a null array both lists stay null, so every getter below returns null. Example:
     * "Open-Sans.Bold.ttf" becomes "Open Sans Bold", because ".ttf" is stripped before the
     * remaining dots turn into spaces.
     */
    public FontsHolder(String[] dataRaw) {
        if (dataRaw != null) {
            this.displayNames = new ArrayList<String>();
            this.fontNames = new ArrayList<String>();
            for (int i = 0; i < dataRaw.length; i++) {
                this.fontNames.add(dataRaw[i]);
                //in font list we removing ".ttf" at the end of every font,and replace - to ' '
                this.displayNames.add(dataRaw[i].replace(".ttf", "").replace("-", " ").replace(".", " "));
                // Index i is valid for displayNames because both lists grow by one entry per loop
                // pass.
                Log.i("Font Names", this.displayNames.get(i));
            }
        }
    }

    public String getDisplayNames(int positon) {
        // Returns null when the list is absent or the position is at or past its size.
        return (displayNames != null && displayNames.size() > positon) ? this.displayNames.get(positon) : null;
    }

    public void setDisplayNames(List<String> arrayData) {
        this.displayNames = arrayData;
    }

    public List<String> getFontNames() {
        return fontNames;
    }

    public String getFontNames(int position) {
        return (fontNames != null && fontNames.size() > position) ? this.fontNames.get(position) : null;
    }

    public void setFontNames(List<String> fontNames) {
        this.fontNames = fontNames;
    }

    /**
     * Builds a new array from displayNames, not fontNames, and returns null when no lists were
     * built.
     */
    public String[] getRawData() {
        String[] rawData = null;
        if (this.displayNames != null) {
            rawData = new String[this.displayNames.size()];
            for (int i = 0; i < this.displayNames.size(); i++) {
                rawData[i] = this.displayNames.get(i);
            }
        }
        return rawData;
    }

}
