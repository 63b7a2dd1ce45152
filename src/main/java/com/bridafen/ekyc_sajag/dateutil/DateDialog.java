package com.bridafen.ekyc_sajag.dateutil;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date-of-birth picker that writes the date chosen into its field as dd/MM/yyyy.
 */
public class DateDialog {

    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private Context context;
    private EditText dateET;

    public DateDialog(Context context, EditText dateET) {
        this.context = context;
        this.dateET = dateET;
    }

    /**
     * Only the dates of birth of adults (18 and over).
     */
    public DatePickerDialog initDOBDatePicker() {
        return initDatePicker(18);
    }

    /**
     * A nominee may be a minor: any date up to today.
     */
    public DatePickerDialog initDOB_Nominee_DatePicker() {
        return initDatePicker(0);
    }

    private DatePickerDialog initDatePicker(int minAge) {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -minAge);
        Calendar shown = (Calendar) latest.clone();
        try {
            // a field already filled opens the picker at its date
            shown.setTime(format.parse(dateET.getText().toString().trim()));
        } catch (Exception ex) {
            // empty or not a date: the latest date allowed
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                dateET.setText(format.format(chosen.getTime()));
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(latest.getTimeInMillis());
        return datePickerDialog;
    }
}
