package com.beltetor.Utils;

import java.util.Locale;

/**
 * Time helpers for the results list.
 */
public class TimeService {
    private static final int DAY_SECONDS = 24 * 60 * 60;

    /**
     * The time from start to finish as HH:mm:ss. Both are times of day (HH:mm or HH:mm:ss); a
     * finish before the start is on the next day. A missing or unreadable time gives "".
     */
    public static String formatDuration(String st, String fi) {
        int start = parseSeconds(st);
        int finish = parseSeconds(fi);
        if (start < 0 || finish < 0) {
            return "";
        }
        int duration = finish - start;
        if (duration < 0) {
            duration += DAY_SECONDS;
        }
        return String.format(Locale.US, "%02d:%02d:%02d",
                duration / 3600, duration / 60 % 60, duration % 60);
    }

    private static int parseSeconds(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            return -1;
        }
        try {
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int s = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
            if (h < 0 || h > 23 || m < 0 || m > 59 || s < 0 || s > 59) {
                return -1;
            }
            return h * 3600 + m * 60 + s;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
