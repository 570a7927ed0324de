/*
 * Builds SimpleDateFormat instances from date settings and caches them through the base class.
 * getFormat extracts the date part of a FormatObject, and the cache compares it with a clone of
 * the last one used. newFormat starts from a medium time instance for the object's locale, or the
 * default locale, and forces a Gregorian calendar when the locale's calendar is another class. It
 * then applies the date pattern and, if given, the time zone.
 */
package kd.bos.entity.format;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateFormat extends TimeFormat {
    private DateFormatObject dateFormatObject;

    @Override
    <T> Format newFormat(T object) {
        DateFormatObject dfo = (DateFormatObject) object;
        SimpleDateFormat sdf = null;
        Locale locale = dfo.getLocale();
        if (locale != null) {
            sdf = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, locale);
        } else {//地区为null
            sdf = (SimpleDateFormat) SimpleDateFormat.getTimeInstance();
        }

        // The calendar is kept only when its class is GregorianCalendar or a supertype of it. A
        // subclass such as a Buddhist calendar is replaced, so years follow the Gregorian count.
        if (locale != null && !sdf.getCalendar().getClass().isAssignableFrom(GregorianCalendar.class)) {
            GregorianCalendar calendar = (GregorianCalendar) new Calendar.Builder().setLocale(locale)
                    .setTimeZone(TimeZone.getDefault()).setCalendarType("gregory")
                    .setInstant(System.currentTimeMillis()).build();
            sdf.setCalendar(calendar);
        }
        try {
            // An invalid pattern is rethrown as a parse error that carries the original message.
            sdf.applyPattern(dfo.getDateFormat());
        } catch (IllegalArgumentException e) {
            throw new KDException(e, BosErrorCode.parse, String.format("Error:%s", e.getMessage()));
        }
        // A null or empty zone keeps the JVM default. An unknown ID makes TimeZone.getTimeZone
        // return GMT.
        if (StringUtils.isNotEmpty(dfo.getTimeArea())) {
            sdf.setTimeZone(TimeZone.getTimeZone(dfo.getTimeArea()));
        }
        return sdf;

    }

    @Override
    <T extends Cloneable> void cloneFormatObject(T object) {
        DateFormatObject dfo = (DateFormatObject) object;
        try {
            // A clone is saved rather than the caller's object, so later changes to that object
            // cannot make the cached formatter look current.
            this.dateFormatObject = (DateFormatObject) dfo.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException(e, new ErrorCode("CloneFailedException", e.getMessage()));
        }
    }

    @Override
    <T extends Cloneable> boolean equalsFormatObject(T object) {
        // equals is called on the argument, so it must not be null. getFormat rules that case out
        // before this point.
        return object.equals(dateFormatObject);
    }

    @Override
    public Format getFormat(FormatObject formatObject) {
        if (formatObject == null) {
            return null;
        }

        DateFormatObject dfo = formatObject.getDateFormat();

        if (dfo == null) {
            return null;
        }

        return super.getFormat(dfo);

    }

}
