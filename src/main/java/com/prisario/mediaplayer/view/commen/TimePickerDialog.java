/*
 * Makes a TimePicker in the device's 12 or 24 hour style, preset to half an hour from now, and
 * turns the picked hour and minute into an absolute time in milliseconds. createView must run
 * before getTime, which reads the picker it creates.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Content of the sleep-time dialog: a clock time picker. getTime gives the next moment that
 * shows the picked time, today or else tomorrow.
 */
public class TimePickerDialog {

    private final Context context;
    private TimePicker timePicker;

    public TimePickerDialog(Context context) {
        this.context = context;
    }

    public View createView() {
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        Calendar now = Calendar.getInstance();
        // Calendar rolls the hour over; at 23:50 the picker starts at 00:20.
        now.add(Calendar.MINUTE, 30);
        timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(now.get(Calendar.MINUTE));
        return timePicker;
    }

    public long getTime() {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        time.set(Calendar.MINUTE, timePicker.getMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves to the next day. At 14:00:20, a pick of 14:00 gives
        // 14:00 tomorrow, and a pick of 13:30 gives 13:30 tomorrow.
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        return time.getTimeInMillis();
    }
}
