/*
 * Static helpers that convert date and time strings between patterns such as "dd/MM/yyyy",
 * "dd-MM-yyyy", "yyyy-MM-dd", "HH:mm:ss" and "hh:mm a", read the device clock, and compare times
 * from a server with it. Each call builds its own SimpleDateFormat, so no formatter state is
 * shared between calls. These parsers are lenient by default, so an out-of-range field rolls over
 * instead of failing. On a ParseException, each method falls back in its own way: to the current
 * date, null, 0, false, an empty string or the unchanged input. CommanVar.debugFlag turns on extra
 * console output.
 */
package com.welveza.skill.snd.Common;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeFormat {

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    public static String dateFormatDD_MM_YYYY(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
    }

    public static String formatYMD(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /**
     * The day-first slash string is parsed, printed again as "dd-MM-yyyy" and parsed back, which
     * gives midnight of that day in the default time zone. If the first parse fails, the method
     * logs the error and returns null.
     */
    public static Date changetoDate(String date) {
        Log.d("DateBefore", date);
        Date parsedDate = null;
        SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            parsedDate = outputFormat.parse(outputFormat.format(parseFormat.parse(date)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("DateAfter", "" + parsedDate);
        return parsedDate;
    }

    /**
     * The "d/M/yyyy" pattern also accepts one-digit days and months. The result is negative when
     * endDate comes before startDate, and it is 0 when either string fails to parse.
     */
    public static long getDaysBetweenDates(String startDate, String endDate) {
        long dateDifference = 0;

        SimpleDateFormat myFormat = new SimpleDateFormat("d/M/yyyy", Locale.US);


        try {
            Date firstDate = myFormat.parse(startDate);
            Date secondDate = myFormat.parse(endDate);
            dateDifference = getUnitBetweenDates(firstDate, secondDate, TimeUnit.DAYS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateDifference;
    }

    /**
     * TimeUnit.convert truncates toward zero. For example, 90,000 ms converted to MINUTES gives 1,
     * and a 23-hour gap converted to DAYS gives 0.
     */
    private static long getUnitBetweenDates(Date startDate, Date endDate, TimeUnit unit) {
        long timeDiff = endDate.getTime() - startDate.getTime();
        return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
    }

    /**
     * Turns "yyyy-MM-dd" into "dd-MM-yyyy". If parsing fails, toDate keeps its initial new Date(),
     * so today's date is returned.
     */
    public static String format_drawdate(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);

        try {
            toDate = dateFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return outputFormat.format(toDate);
    }

    /**
     * Does the same conversion as format_drawdate, but has no fallback to today's date.
     */
    public static String formatDrawdateDMY(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);

        try {
            toDate = dateFormat.parse(strDt);

        } catch (ParseException e) {

            // unparseable input is returned unchanged
            return strDt;
        }
        return outputFormat.format(toDate);
    }



    // Current time of day only; the date part is dropped by the round trip through "HH:mm:ss".
    public static Date getDeviceTimeOfDay() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDeviceDateTime :" + sdf.format(deviceTime));
        try {
            // Parsing only "HH:mm:ss" puts the result on the epoch day, so it can be compared only
            // with other values parsed from a time-only pattern.
            deviceTime = sdf.parse(sdf.format(deviceTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return deviceTime;
    }



    /**
     * Both times are parsed as time of day on the same base day, so the difference between them is
     * a clock distance in milliseconds. Returns false if serverTime fails to parse.
     */
    public static boolean getAlertViaTimeDif(String serverTime, int waitTime) {
        Date deviceTime = getDeviceTimeOfDay();
        Date requiredDate;
        long diff;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        try {
            requiredDate = sdf.parse(serverTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // The absolute value makes the order of the two times irrelevant. There is no wrap past
        // midnight: 23:59:00 against 00:01:00 differs by 23h58m, not by 2 minutes.
        diff = Math.abs(requiredDate.getTime() - deviceTime.getTime());


        // Both bounds are strict. For example, server 10:30:00 against device 10:27:15 gives
        // 165,000 ms, which is true for waitTime 5 (limit 300,000) and false for waitTime 2 (limit
        // 120,000). Identical times give 0 and return false.
        if ((diff > 1) && (diff < (waitTime * 60 * 1000))) {
            if (CommanVar.debugFlag)
                Log.d("Date time class ", "time difference--" + diff + "server date" + requiredDate + "device-" + deviceTime);
            return true;
        } else {
            Log.d("Date time class02 ", "time difference--" + diff + "server date" + requiredDate + "device-" + deviceTime);
            return false;
        }
    }

    /**
     * Adding to Calendar.DATE rolls over into the next month and year, and a negative days value
     * moves backward. The step is a calendar day in the default zone, not a fixed 24 hours.
     */
    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }


    /**
     * Converts 24-hour time to 12-hour time. For example, "14:05:00" gives "02:05 PM" and
     * "00:30:00" gives "12:30 AM". Seconds are dropped.
     */
    public static String timeAmPm(String time) {
        SimpleDateFormat printFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = parseFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return printFormat.format(date);

    }

    /**
     * The reverse of timeAmPm. For example, "02:05 PM" gives "14:05:00" and "12:00 AM" gives
     * "00:00:00".
     */
    public static String time24hour(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat.format(date);

    }

    /**
     * Turns day-first dash form into year-first dash form, and falls back to today's date on
     * failure.
     */
    public static String format_yyyymmdd(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                Locale.US);

        try {
            toDate = dateFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return outputFormat.format(toDate);
    }




    /**
     * Moves the year to the end of the date part and keeps the time part as it is. Falls back to
     * the current date and time on failure.
     */
    public static String format_ddmmyyhis(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                Locale.US);

        try {
            toDate = inputFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return dateFormat.format(toDate);
    }




    /**
     * The input pattern matches the form Date.toString() produces, so a Date that was turned into
     * a string can be reduced to "dd-MM-yyyy". The zone name is read from the string but the
     * output uses the default zone, so near midnight the day can shift.
     */
    public static String get_ddmmyy(String strDt) {
        Date tempDate = new Date();
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                Locale.US);

        try {
            tempDate = inputFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return dateFormat.format(tempDate);
    }

    public static String format_ddmmyy(Date fromDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                Locale.US);

        return dateFormat.format(fromDate);
    }


    /**
     * Produces the same pattern that getTimeDiff parses, so its result can be passed straight to
     * that method.
     */
    public static String getDeviceDateTime() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDeviceDateTime :" + sdf.format(deviceTime));
        return sdf.format(deviceTime);
    }




    /**
     * The format-and-parse round trip drops milliseconds, so isSameDTime compares at whole-second
     * precision.
     */
    public static Date getDeviceDateTime_yymmdd() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDeviceDateTime :" + sdf.format(deviceTime));
        try {
            deviceTime = sdf.parse(sdf.format(deviceTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return deviceTime;
    }


    /**
     * isSameDate calls this and parses the result back with the same pattern.
     */
    public static String getDeviceDate() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDeviceDate :" + sdf.format(deviceTime));

        return sdf.format(deviceTime);

    }


    public static String getDeviceTime() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDeviceTime :" + sdf.format(deviceTime));
        return sdf.format(deviceTime);


    }


    /**
     * No separators: the day, month and four-digit year run together.
     */
    public static String getDDMMYYYY() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDDMMYYYY :" + sdf.format(deviceTime));
        return sdf.format(deviceTime);
    }



    /**
     * Turns day-first slash form into year-first dash form, and falls back to today's date on
     * failure.
     */
    public static String format_yymmddslash(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",
                Locale.US);

        try {
            toDate = dateFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return outputFormat.format(toDate);
    }


    /**
     * Changes only the separator, from slash to dash, and keeps the day-first order.
     */
    public static String format_saledate(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",
                Locale.US);

        try {
            toDate = dateFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return outputFormat.format(toDate);
    }

    /**
     * Pads to two digits. For example, 7 gives "07", while 10 and 123 pass through unchanged.
     */
    public static String pad(int value) {
        if (value >= 10)
            return String.valueOf(value);
        else
            return "0" + String.valueOf(value);
    }



    // True when the given "yyyy-MM-dd HH:mm:ss" time is within two minutes of the device time.
    public static boolean isSameDTime(String serverDateTime) {
        long diff;
        Date requiredDate;
        Date deviceTime = getDeviceDateTime_yymmdd();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            requiredDate = sdf.parse(serverDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // The difference is signed: it is positive when the server time is ahead of the device.
        diff = requiredDate.getTime() - deviceTime.getTime();


        // Both bounds are inclusive at ±120,000 ms. For example, server 10:32:00 against device
        // 10:30:00 gives 120,000, which is true, while 10:32:01 gives 121,000, which is false.
        if ((diff <= (2 * 60 * 1000)) && (diff >= (-2 * 60 * 1000))) {
            return true;
        } else {
            if (CommanVar.debugFlag)
                System.out.println("time difference--" + diff + "server date" + requiredDate + "device-" + deviceTime);
            return false;
        }
    }


    /**
     * Turns "yyyy-MM-dd" into "dd/MM/yyyy", and falls back to today's date on failure.
     */
    public static String format_showdate(String strDt) {
        Date toDate = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);

        try {
            toDate = dateFormat.parse(strDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return outputFormat.format(toDate);
    }




    public static String getDeviceDateYY() {
        Date deviceTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        deviceTime = new Date();
        if (CommanVar.debugFlag)
            System.out.println("debuging: getDeviceDate :" + sdf.format(deviceTime));

        return sdf.format(deviceTime);
    }




    /**
     * Returns the milliseconds from strDt1 to strDt2, which is positive when strDt2 is later. For
     * example, 10:00:00 to 10:01:30 on the same day gives 90,000. A parse failure returns 0, the
     * same result as equal times.
     */
    public static long getTimeDiff(String strDt1, String strDt2) {
        Date fromDate;
        Date toDate;
        long diff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.US);
        try {
            fromDate = sdf.parse(strDt1);
            toDate = sdf.parse(strDt2);
            diff = toDate.getTime() - fromDate
                    .getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return diff;

    }

    /**
     * Same as the string overload, except that toDate is already a Date, so only strDt1 can fail
     * to parse.
     */
    public static long getTimeDiff(String strDt1, Date toDate) {
        Date fromDate;
        long diff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.US);
        try {
            fromDate = sdf.parse(strDt1);
            diff = toDate.getTime() - fromDate
                    .getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Returns a Calendar constant from 1 (Sunday) to 7 (Saturday), counted in the default zone.
     */
    public static int getDayOfWeek(Date date) {
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(date);

        return selectedCalendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The input is parsed with the default locale and the output uses English month abbreviations
     * such as "Mar". Returns an empty string on failure.
     */
    public static String getMonthText(String strDt) {
        String vReturn = "";
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date date = inputFormat.parse(strDt);
            vReturn = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vReturn;
    }

    /**
     * The full weekday name uses the default locale, so the text changes with the device language.
     * Returns an empty string on failure.
     */
    public static String getDayText(String strDt) {
        String vReturn = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date date = inputFormat.parse(strDt);
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE");
            vReturn = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vReturn;
    }

    /**
     * Both strings go through the same "dd-MM-yyyy" parser, so both are midnight, and compareTo
     * equal to 0 means the same calendar day. Returns false on any failure.
     */
    public static boolean isSameDate(String strDt) {
        boolean vReturn = false;
        SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        try {
            Date currentDate = sdfInput.parse(getDeviceDate());
            Date givenDate = sdfInput.parse(strDt);
            if (currentDate.compareTo(givenDate) == 0) {
                vReturn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vReturn;
    }

    /**
     * Parses "HH:mm:ss", prints it as "hh:mm a" and parses it back, which drops the seconds. For
     * example, "14:05:59" becomes 14:05:00 on the epoch day. The AM/PM marker uses the default
     * locale. Returns null on failure.
     */
    public static Date get12hrTimefrom24(String time) {
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            SimpleDateFormat printFormat = new SimpleDateFormat("hh:mm a");
            date = printFormat.parse(printFormat.format(parseFormat.parse(time)));
        } catch (ParseException e) {
            Log.d("DATE_TIME", "ParseException : " + e.getMessage());
            if (CommanVar.debugFlag)
                e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns null when the text does not match "hh:mm a" with the default locale's AM/PM markers.
     */
    public static Date get12hrTime(String time) {
        Date date = null;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a");
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            Log.d("DATE_TIME", "ParseException : " + e.getMessage());
            if (CommanVar.debugFlag)
                e.printStackTrace();
        }
        return date;
    }

    /**
     * For example, "02:05 PM" becomes 14:05:00 on the epoch day. Returns null on failure.
     */
    public static Date get24hrTimefrom12(String time) {
        Date date = null;
        try {

            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat printFormat = new SimpleDateFormat("hh:mm a");
            date = parseFormat.parse(parseFormat.format(printFormat.parse(time)));
        } catch (ParseException e) {
            Log.d("DATE_TIME", "ParseException : " + e.getMessage());
            if (CommanVar.debugFlag)
                e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns null on failure, as the other time parsers here do.
     */
    public static Date get24hrTime(String time) {
        Date date = null;
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
        try {

            date = parseFormat.parse(time);
        } catch (ParseException e) {
            Log.d("DATE_TIME", "ParseException : " + e.getMessage());
            if (CommanVar.debugFlag)
                e.printStackTrace();
        }
        return date;
    }

    /**
     * A successful parse gives midnight of that day. On failure the method returns the current
     * date and time, including the time of day, rather than null.
     */
    public static Date getDateFromddmmyyyyStr(String newStrDt) {
        Date parsedDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.US);
        try {
            parsedDate = sdf.parse(newStrDt);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    /**
     * Behaves like getDateFromddmmyyyyStr but expects year-first input, and also falls back to the
     * current moment on failure.
     */
    public static Date getDateFromyyyymmddStr(String newStrDt) {
        Date parsedDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        try {
            parsedDate = sdf.parse(newStrDt);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return parsedDate;
    }
}
