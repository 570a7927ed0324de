// Stand-in for the platform's date-format helper: "yyyy-MM-dd" formats bound to a time zone.
package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class KDDateFormatUtils {
    public static DateFormat getDateFormat(TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        f.setTimeZone(zone);
        return f;
    }
}
