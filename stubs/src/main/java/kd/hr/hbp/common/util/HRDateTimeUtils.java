package kd.hr.hbp.common.util;

import org.joda.time.DateTime;

/**
 * Stand-in for the host platform's HR date helpers: a date is shown as yyyy-MM-dd.
 */
public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String formatUserSettingFromString(String date) {
        return new DateTime(date).toString("yyyy-MM-dd");
    }
}
