/*
 * Holds the display options that MenuListAdapter reads when it builds rows: a text size of 14 and
 * both flags off by default.
 */
package com.syrovia.KomicaReader;

class DisplaySettings {
    final ReaderMain reader;

    public Integer textSize;
    public boolean groupClickable;
    public boolean compact;

    DisplaySettings(ReaderMain reader) {
        this.reader = reader;

        this.textSize = 14;
        this.groupClickable = false;
        this.compact = false;
    }
}
