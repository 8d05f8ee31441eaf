/*
 * Sets up the reservation report date range. Two text views show a start date and an end date, and
 * tapping either one opens a Persian date picker that writes the chosen date back into that view.
 * The picker is dark or light according to the "Theme" preference in "Settings", which defaults to
 * true. Both picker methods take targetElement 1 for the start view and any other value for the
 * end view. The start view first shows a month start derived from UserSession.getTodayDate(), and
 * the end view shows today's value.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.UserSession;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.callenor.R;
import com.callenor.Activity.ActivityMain;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class ReservationReportFragment extends Fragment {

    /**
     * The picker shown last. Each picker call replaces it.
     */
    private PersianDatePickerDialog datePicker;

    TextView fromDateView, toDateView;
    /**
     * Read on each date tap to choose between the dark and the light picker.
     */
    SharedPreferences prefs;

    /**
     * This runs at construction. The first 8 characters of getTodayDate() plus "01" form the
     * default start, so "1402/05/17" gives "1402/05/01". A value shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    String defaultFromDate = UserSession.getInstance().getTodayDate().substring(0, 8) + "01";

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservation_report, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attachment throws a RuntimeException when the host does not implement
        // ReservationReportListener.
        if (context instanceof ReservationReportListener) {
            ReservationReportListener listener = (ReservationReportListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Builds a new light picker on every call, with years starting at 1390 and the iran_sans font.
     * The selected date is written as year/month/day into the view chosen by targetElement.
     */
    public void showDatePicker(View v, int targetElement) {

        Typeface typeface = ResourcesCompat.getFont(v.getContext(), R.font.iran_sans);

        PersianDatePickerDialog picker = new PersianDatePickerDialog(requireContext());
        picker.setPositiveButtonString("تایید");
        picker.setNegativeButton("انصراف");
        picker.setTodayButton("امروز");
        picker.setTodayButtonVisible(true);
        picker.setTodayTextColor(Color.WHITE);
        picker.setMinYear(1390);
        picker.setTitleColor(Color.GRAY);
        picker.setTypeFace(typeface);
        picker.setActionTextColor(Color.parseColor("#ffae00"));

        // add callBack
        picker.setListener(new Listener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onDateSelected(PersianCalendar date) {
                if (targetElement == 1) {
                    // The parts are joined without zero padding, so day 3 of month 5 in 1402 gives
                    // 1402/5/3.
                    fromDateView.setText(date.getPersianYear() + "/" + date.getPersianMonth() + "/" + date.getPersianDay());
                } else {
                    toDateView.setText(date.getPersianYear() + "/" + date.getPersianMonth() + "/" + date.getPersianDay());
                }
            }
        });

        // display the configured picker
        datePicker = picker;
        datePicker.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ActivityMain) getActivity()).toolbarTitle.setText("گزارش رزرو غذا");

        // Assigned before the click listeners, which check "Theme" on every tap, so a changed
        // setting takes effect on the next picker.
        prefs = view.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        fromDateView = view.findViewById(R.id.TxtReservationReport_FromDate);
        fromDateView.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_date_dark),
                null,
                null,
                null);
        // The from date starts at the derived month start. The to date starts at the full
        // getTodayDate() value.
        fromDateView.setText(defaultFromDate);
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true or unset "Theme" opens the dark picker, and false opens the light one.
                // Target 1 is the start view.
                if (prefs.getBoolean("Theme", true))
                    showDarkDatePicker(v, 1);
                else
                    showDatePicker(v, 1);
            }
        });
        toDateView = view.findViewById(R.id.TxtReservationReport_ToDate);
        toDateView.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_date_dark),
                null,
                null,
                null);
        toDateView.setText(UserSession.getInstance().getTodayDate());
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Target 2 sends the selected date to the end view.
                if (prefs.getBoolean("Theme", true))
                    showDarkDatePicker(v, 2);
                else
                    showDatePicker(v, 2);
            }
        });

    }

    /**
     * Same setup as showDatePicker, with a dark background added on both the dialog and the
     * picker. Settings shared by the two methods have to be changed in both places.
     */
    public void showDarkDatePicker(View v, int targetElement) {

        Typeface typeface = ResourcesCompat.getFont(v.getContext(), R.font.iran_sans);

        PersianDatePickerDialog picker = new PersianDatePickerDialog(requireContext());
        picker.setPositiveButtonString("تایید");
        picker.setNegativeButton("انصراف");
        picker.setTodayButton("امروز");
        picker.setTodayButtonVisible(true);
        picker.setTodayTextColor(Color.WHITE);
        picker.setMinYear(1390);
        picker.setTitleColor(Color.GRAY);
        picker.setTypeFace(typeface);
        picker.setActionTextColor(Color.parseColor("#ffae00"));

        // These two colours are the only settings in which this picker differs from the light one.
        picker.setBackgroundColor(Color.parseColor("#323337"));
        picker.setPickerBackgroundColor(Color.parseColor("#323337"));
        // add callBack
        picker.setListener(new Listener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onDateSelected(PersianCalendar date) {
                if (targetElement == 1) {
                    fromDateView.setText(date.getPersianYear() + "/" + date.getPersianMonth() + "/" + date.getPersianDay());
                } else {
                    toDateView.setText(date.getPersianYear() + "/" + date.getPersianMonth() + "/" + date.getPersianDay());
                }
            }
        });

        // display the configured picker
        datePicker = picker;
        datePicker.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface ReservationReportListener {
    }

}
