/*
 * Computes ages and formats dates using the device's default calendar and time zone.
 */
package sdk.core.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * Age in whole years on this day; negative for a birthday in the future.
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthDiff = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // Subtracts a year while this year's birthday is still ahead: in the same month, with
        // today the 10th and the birthday the 11th, the year difference drops by one.
        if (monthDiff < 0 || (monthDiff == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
