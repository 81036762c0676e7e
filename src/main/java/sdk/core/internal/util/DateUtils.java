/*
 * Computes whole-year ages from birthdays and formats dates as year-month-day text.
 */
package sdk.core.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Whole years from the birthday to now; negative for a birthday in the future.
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The year difference is one too high until this year's birthday arrives: for someone born
        // on month 6 day 15, on month 6 day 14 the age is reduced by one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // Only a birthday later today arrives here as 0 while lying in the future; it becomes -1
        // so every future birthday reads negative.
        if (age == 0 && birthday.after(now.getTime())) {
            age = -1;
        }
        return age;
    }

    public static String format(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale; a new formatter is made on
        // each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
