// Stand-in for the Persian date picker library's listener: told the chosen date when OK is
// pressed, or told that the dialog closed without one.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {

    /** OK was pressed: the chosen Persian date. */
    void onDateSelected(PersianCalendar date);

    /** The dialog was cancelled or closed without a choice. */
    void onDismissed();
}
