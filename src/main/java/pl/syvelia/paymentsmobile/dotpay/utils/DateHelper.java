/*
 * Date utilities for the payment flow: timestamps for stored cards, age checks against a number of
 * days or minutes, and parsing of payment-method registration dates. TransactionComparator uses
 * that parsing to order PaymentMethod values from oldest to newest. A failed parse falls back to
 * the current time, so an unparseable date sorts as if it were registered now.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;

public class DateHelper {

    private final static String DATE_FORMAT =  "yyyy-MM-dd'T'HH:mm:ss";
    public static final TransactionComparator METHOD_PAYMENTS_COMPARATOR = new TransactionComparator();


    private static String formatDate(Date date) {
        // The output includes milliseconds and a numeric zone offset such as +0100, unlike
        // DATE_FORMAT, which is used for parsing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return dateFormat.format(date);
    }

    /**
     * Produces the stored registration timestamp, for example in
     * OnClickHelper.registerPaymentCard.
     */
    public static String generateDate() {
        Calendar calendar = Calendar.getInstance();
        return DateHelper.formatDate(calendar.getTime());
    }

    /*
    Return true if the payment date lies more than the given number of days in the past
    Return false otherwise or when there is no payment date
     */
    public static boolean isOlderThanData(PaymentResult paymentResult,int days){

        boolean isOlder = false;
        // paymentResult itself must be non-null; only a missing payment date is tolerated, and it
        // gives false.
        Date registrationDataPayment = paymentResult.getPaymentDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        // The cutoff is now minus days. With days 14, a payment made 15 days ago counts as older
        // and one made 13 days ago does not; a payment exactly at the cutoff does not count
        // because the comparison is strict.
        cal.add(Calendar.DATE, -days);
        Date dateBeforeXDays = cal.getTime();
        if (registrationDataPayment != null && paymentResult.getPaymentDate().compareTo(dateBeforeXDays) < 0) {
            isOlder = true;
        }
        L.d("isOlderThanTwoWeeks() returned " + isOlder);

        return isOlder;
    }

    public static boolean isOlderThanTime(long lastPaymentOneClick,int minutes){
        boolean isOlder = false;
        Date dateLastPayment = new Date(lastPaymentOneClick);
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        // A lenient Calendar rolls a negative minute value back into earlier hours, so 10:05 minus
        // 15 minutes becomes 9:50.
        cal.set(Calendar.MINUTE,cal.get(Calendar.MINUTE) - minutes);
        Date dateWithMinutes= cal.getTime();
        // lastPaymentOneClick is in epoch milliseconds; only a time strictly before the cutoff
        // counts as older.
        if (dateLastPayment.compareTo(dateWithMinutes) < 0) {
            isOlder = true;
        }
        L.d("isOlderThanTime() returned " + isOlder);
        return isOlder;
    }

    public static Date paymentMethodDate(String stringDate) {
        // Starts at the current time so that a ParseException returns now instead of null. Parsing
        // uses the default time zone and accepts trailing text after the seconds.
        Date date = new Date();
        SimpleDateFormat dataFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            date = dataFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static class TransactionComparator implements Comparator<PaymentMethod> {

        TransactionComparator() {
        };

        @Override
        public int compare(PaymentMethod firstMethod, PaymentMethod secondMethod) {
            Date data1 = DateHelper.paymentMethodDate(firstMethod.getRegistrationDate());
            Date data2 = DateHelper.paymentMethodDate(secondMethod.getRegistrationDate());
            return data1.compareTo(data2);
        }
    }
}
