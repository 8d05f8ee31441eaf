// Stand-in for the Persian date picker library's dialog builder: set its texts, colours, typeface,
// first year and listener, then show() shows a dialog with year, month and day wheels of the
// Persian calendar set to today, a today button, OK (reports the chosen date to the listener) and
// cancel (tells the listener that nothing was chosen).
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class PersianDatePickerDialog {

    private static final String[] MONTHS = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private String positiveText = "OK";
    private String negativeText = "Cancel";
    private String todayText = "Today";
    private boolean showTodayButton;
    private Integer todayTextColor;
    private Integer titleColor;
    private Integer actionColor;
    private Integer backgroundColor;
    private Integer pickerBackgroundColor;
    private Typeface typeface;
    private Integer minYear;
    private Listener listener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private TextView title;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    /** Text of the OK button. */
    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    /** Text of the cancel button. */
    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    /** Text of the today button. */
    public PersianDatePickerDialog setTodayButton(String text) {
        todayText = text;
        return this;
    }

    /** Whether the today button is shown. */
    public PersianDatePickerDialog setTodayButtonVisible(boolean show) {
        showTodayButton = show;
        return this;
    }

    /** Text colour of the today button. */
    public PersianDatePickerDialog setTodayTextColor(int color) {
        todayTextColor = color;
        return this;
    }

    /** First year the year wheel offers. */
    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    /** Colour of the chosen date shown above the wheels. */
    public PersianDatePickerDialog setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    /** Typeface of the chosen date and the buttons. */
    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Colour of the OK and cancel texts and of the today button. */
    public PersianDatePickerDialog setActionTextColor(int color) {
        actionColor = color;
        return this;
    }

    /** Background colour of the dialog. */
    public PersianDatePickerDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** Background colour of the wheels. */
    public PersianDatePickerDialog setPickerBackgroundColor(int color) {
        pickerBackgroundColor = color;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds and shows the dialog. */
    public void show() {
        PersianCalendar today = PersianCalendar.today();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);
        if (backgroundColor != null) {
            root.setBackgroundColor(backgroundColor);
        }

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        if (titleColor != null) {
            title.setTextColor(titleColor);
        }
        if (typeface != null) {
            title.setTypeface(typeface);
        }
        root.addView(title);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        if (pickerBackgroundColor != null) {
            wheels.setBackgroundColor(pickerBackgroundColor);
        }
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(minYear != null ? minYear : today.getPersianYear() - 50);
        yearPicker.setMaxValue(Math.max(yearPicker.getMinValue(), today.getPersianYear()) + 10);
        yearPicker.setWrapSelectorWheel(false);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTHS);
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                update();
            }
        };
        NumberPicker[] all = {yearPicker, monthPicker, dayPicker};
        for (NumberPicker picker : all) {
            picker.setOnValueChangedListener(onChange);
            wheels.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        select(today);

        if (showTodayButton) {
            Button todayButton = new Button(context);
            todayButton.setText(todayText);
            if (todayTextColor != null) {
                todayButton.setTextColor(todayTextColor);
            }
            if (actionColor != null) {
                todayButton.setBackgroundColor(actionColor);
            }
            if (typeface != null) {
                todayButton.setTypeface(typeface);
            }
            todayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(PersianCalendar.today());
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = pad / 2;
            root.addView(todayButton, params);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDateSelected(chosen());
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                })
                .create();
        dialog.show();
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (actionColor != null) {
                button.setTextColor(actionColor);
            }
            if (typeface != null) {
                button.setTypeface(typeface);
            }
        }
    }

    private PersianCalendar chosen() {
        return new PersianCalendar(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    private void select(PersianCalendar date) {
        yearPicker.setValue(date.getPersianYear());
        monthPicker.setValue(date.getPersianMonth());
        dayPicker.setMaxValue(PersianCalendar.monthLength(date.getPersianYear(), date.getPersianMonth()));
        dayPicker.setValue(date.getPersianDay());
        update();
    }

    /** Keeps the day wheel within the chosen month and shows the chosen date. */
    private void update() {
        dayPicker.setMaxValue(PersianCalendar.monthLength(yearPicker.getValue(), monthPicker.getValue()));
        title.setText(yearPicker.getValue() + " " + MONTHS[monthPicker.getValue() - 1] + " " + dayPicker.getValue());
    }
}
