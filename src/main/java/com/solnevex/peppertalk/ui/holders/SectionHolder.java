package com.solnevex.peppertalk.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevex.peppertalk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a yyyy-MM-dd section key, the same shape as the query's date column, into header text. The
 * text is "Today", "Yesterday" or the weekday, month, day and year in the device locale. A key
 * that does not parse is shown as is.
 */
public class SectionHolder extends RecyclerView.ViewHolder {
    final TextView textDate;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.getDefault());


    public SectionHolder(View view) {
        super(view);
        textDate = (TextView) view.findViewById(R.id.pt_textView_date);
    }


    public void loadDate(String data) {
        try {
            // The parsed date is midnight in local time; only its year and day of year matter
            // below.
            Date date = format.parse(data);
            textDate.setText(getDateString(date));
        } catch (ParseException e) {
            textDate.setText(data);
        }
    }

    private String getDateString(Date date) {
        String dateText;
        Calendar today = Calendar.getInstance();
        Calendar old = Calendar.getInstance();
        old.setTime(date);
        // The calendar is cloned so that subtracting a day leaves today unchanged.
        Calendar yesterday = (Calendar) today.clone();
        // add() rolls over the larger fields, so on the first day of a year, yesterday becomes the
        // last day of the year before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (isSameDay(today, old))
            dateText = "Today";
        else if (isSameDay(yesterday, old))
            dateText = "Yesterday";
        else
            dateText = dayFormat.format(old.getTime());

        return dateText;
    }

    /**
     * Only the year and day of year are compared, which ignores the time of day.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
