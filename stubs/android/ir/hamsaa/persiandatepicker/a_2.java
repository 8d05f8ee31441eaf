// Stand-in for the Persian date picker library's listener (kept under the name the code calls):
// told the chosen date when OK is pressed, or told that the dialog closed without one.
package ir.hamsaa.persiandatepicker;

public interface a_2 {

    /** OK was pressed: the chosen Persian date. */
    void a(ir.hamsaa.persiandatepicker.f.a_2 date);

    /** The dialog was cancelled or closed without a choice. */
    void a();
}
