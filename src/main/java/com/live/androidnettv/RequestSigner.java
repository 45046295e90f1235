/*
 * Restores a usable URL by deleting four characters whose positions, counted back from the end,
 * come from the GMT day, month and year of a date string, and separately reads the id query
 * parameter from a URL.
 */
package com.live.androidnettv;

import android.content.Context;
import android.net.UrlQuerySanitizer;

import com.live.androidnettv.SecurityManager.CharRemovingBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RequestSigner {

    static String signUrl(Context context, String url, String date) throws ParseException {

        // The date must match this English-format pattern, or parse throws ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateFormat.parse(date));
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        // Shifting the month by ten gives offsets from 11 to 22.
        month += 10;
        int year = cal.get(Calendar.YEAR);

        // These are the year's first two and last two digits.
        int year1 = Integer.parseInt(String.valueOf(year).substring(0,2));
        int year2 = Integer.parseInt(String.valueOf(year).substring(2,4));

        // Remove characters at offsets from the end derived from the date
        CharRemovingBuilder sb1 = new CharRemovingBuilder(context, url);
        // Each removal shortens the builder, so later offsets use the new length and the order
        // matters.
        sb1.removeCharAt(sb1.length()-(3+year1));
        sb1.removeCharAt(sb1.length()-(4+year2));
        sb1.removeCharAt(sb1.length()-(5+month));
        sb1.removeCharAt(sb1.length()-(6+day));

        return sb1.toString();
    }

    static String extractIdFromUrl(String url) {
        return new UrlQuerySanitizer(url).getValue("id");
    }

}
