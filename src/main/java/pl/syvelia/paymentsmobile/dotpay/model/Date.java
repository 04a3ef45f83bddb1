package pl.syvelia.paymentsmobile.dotpay.model;

import java.util.Calendar;

/**
 * A calendar day; the month counts from 0 as in DatePicker.
 */
public class Date {
    private final int year;
    private final int month;
    private final int day;

    public Date() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
