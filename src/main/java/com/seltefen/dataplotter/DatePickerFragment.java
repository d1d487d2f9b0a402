package com.seltefen.dataplotter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.e.a.c_2;

import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;

import java.util.Calendar;

public class DatePickerFragment extends c_2  {

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(r(), (DataPlotterActivity)r(), year, month, day);
    }


}
