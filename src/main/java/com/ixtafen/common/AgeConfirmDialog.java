/*
 * Shows a modal dialog with month and year pickers and reports to a listener an age computed from
 * the chosen birth month and year. Each picker has one extra value in its range that displays a
 * label instead of a date. Values above that label are shifted down by one, and both formatters
 * and the OK handler apply the same shift. The chosen values live in one-element arrays that the
 * change listeners write and the OK handler reads. The change listeners enable OK only when
 * neither picker sits on its label.
 */
package com.ixtafen.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dot.to.dot.connect.puzzle.game.R;

import java.util.Calendar;

public class AgeConfirmDialog {

    public interface AgeConfirmListener {
        void onAgeSelected(int age);
    }

    public static void show(Context context, final AgeConfirmListener listener) {
        View v = LayoutInflater.from(context).inflate(R.layout.ewc_dialog_age_confirm, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.EwcPrivateDialog)
                .setView(v)
                .create();
        // Back is consumed, and together with setCanceledOnTouchOutside(false) this leaves the OK
        // button as the only way out of the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        //noinspection ConstantConditions
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);

        calendar.add(Calendar.YEAR, -100);
        // The year picker's label value sits 29 years back; picker values after it map to one year
        // earlier.
        final int defaultYear = currentYear - 29;
        // Value 7 of the month picker and defaultYear of the year picker show placeholder labels
        final int[] selectedMonth = {7};
        final int[] selectedYear = {defaultYear};

        final NumberPicker pickerMonth = (NumberPicker) v.findViewById(R.id.ewc_numberPicker);
        final View okButton;
        (okButton = v.findViewById(R.id.ewc_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the listener makes any further tap before dismissal do nothing, so
                // onAgeSelected fires once.
                v.setOnClickListener(null);

                // Undoes the label shift to get a zero-based month comparable to Calendar.MONTH
                // and a real year. For example, picker month 8 becomes 7, and picker year
                // currentYear - 40 lies below the label and stays as is.
                int month = selectedMonth[0] > 7 ? selectedMonth[0] - 1 : selectedMonth[0];
                int year = selectedYear[0] > defaultYear ? selectedYear[0] - 1 : selectedYear[0];
                int age = currentYear - year;
                // Age drops by one when the birth month is the current month or later. For
                // example, with current month 5, birth year currentYear - 40 and birth month 5
                // give 39, while birth month 2 gives 40.
                if (month >= currentMonth) {
                    age--;
                }
                dialog.dismiss();
                listener.onAgeSelected(age);
            }
        });
        final String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = DateUtils.getMonthString(i, DateUtils.LENGTH_MEDIUM);
        }
        final String monthLabel = context.getString(R.string.ewc_month);
        pickerMonth.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                if (i == 7) {
                    return monthLabel;
                }
                // Values 0 to 6 show months[0] to months[6], 7 shows the label, and 8 to 12 show
                // months[7] to months[11].
                return months[i > 7 ? i - 1 : i];
            }
        });
        pickerMonth.setMinValue(0);
        // The max is 12 rather than 11 because the label takes one extra slot.
        pickerMonth.setMaxValue(months.length);
        pickerMonth.setValue(7);
        disableTextInput(pickerMonth);
        pickerMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                selectedMonth[0] = i1;
                // Re-checked on every change, so OK is enabled only while both pickers are off
                // their label values.
                okButton.setEnabled(selectedMonth[0] != 7 && selectedYear[0] != defaultYear);
            }
        });

        final NumberPicker pickerYear = (NumberPicker) v.findViewById(R.id.ewc_numberPicker2);
        final String yearLabel = context.getString(R.string.ewc_year);
        pickerYear.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                if (i == defaultYear) {
                    return yearLabel;
                }
                // Years below the label show as is and years above it show one less, so the top
                // value currentYear displays currentYear - 1.
                return String.valueOf(i > defaultYear ? i - 1 : i);
            }
        });
        pickerYear.setMinValue(currentYear - 100);
        pickerYear.setMaxValue(currentYear);
        pickerYear.setValue(defaultYear);
        disableTextInput(pickerYear);
        pickerYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                selectedYear[0] = i1;
                okButton.setEnabled(selectedMonth[0] != 7 && selectedYear[0] != defaultYear);
            }
        });

        dialog.show();
    }

    /**
     * Clears the input filters and sets a null input type on the picker's TextView children, so
     * the value can be scrolled but not typed. Both pickers use it, whatever the parameter name
     * suggests.
     */
    private static void disableTextInput(NumberPicker pickerMonth) {
        final int count = pickerMonth.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = pickerMonth.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setFilters(new InputFilter[0]);
                textView.setInputType(InputType.TYPE_NULL);
            }
        }
    }
}
