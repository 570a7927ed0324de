/*
 * Builds SimpleDateFormat instances for time values from a TimeFormatObject, with an optional date
 * pattern in front. getFormat first stores the FormatObject's date settings in dateFormat and then
 * passes the time settings to the inherited getFormat. newFormat reads that field, so the field
 * must be set before a format is built. getDateTimeFormat formats from a raw pattern instead and,
 * in fast mode, reuses one shared instance.
 */
package kd.bos.entity.format;

import java.text.DateFormatSymbols;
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

/**
 * 时间格式化
 */
@SdkPublic
public class TimeFormat extends AbstractFormat {
	private TimeFormatObject timeFormatObject;
	/**
	 * Replaced on every getFormat call with the date settings of that FormatObject.
	 */
	private DateFormatObject dateFormat;// 不为空时，日期格式加在时间格式之前

	/**
	 * 构造函数
	 */
	public TimeFormat() {
		// This default-locale time instance is the one getDateTimeFormat reuses in fast mode.
		java.text.DateFormat df = java.text.DateFormat.getTimeInstance();
		setLocalInstance(df);
	}

	/**
	 * 构建格式化对象
	 * 
	 * @param object
	 * @return
	 */
	@Override
	<T> Format newFormat(T object) {
		TimeFormatObject tfo = (TimeFormatObject) object;
		String fmtString = tfo.getTimeFormat();
		if(dateFormat != null) {
			// A date pattern "yyyy-MM-dd" and a time pattern "HH:mm:ss" combine into "yyyy-MM-dd
			// HH:mm:ss".
			fmtString = dateFormat.getDateFormat() + " " + fmtString;
		}
		SimpleDateFormat sdf = null;
		Locale locale = tfo.getLocale();
		if(locale != null) {
			sdf = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, locale);
		} else {
			sdf = (SimpleDateFormat) SimpleDateFormat.getTimeInstance();
		}
		// The check passes only when the calendar is GregorianCalendar or a superclass of it. Any
		// other calendar, such as a Thai Buddhist one, is replaced with a Gregorian calendar in
		// the default time zone.
		if (locale != null && !sdf.getCalendar().getClass().isAssignableFrom(GregorianCalendar.class)) {

			// the locale uses a calendar other than Gregorian, fall back to Gregorian
			GregorianCalendar calendar = (GregorianCalendar) new Calendar.Builder().setLocale(locale)
					.setTimeZone(TimeZone.getDefault()).setCalendarType("gregory").setInstant(System.currentTimeMillis())
					.build();
			sdf.setCalendar(calendar);
		}
		try{
			// An invalid pattern is rethrown as KDException with the parse error code.
			sdf.applyPattern(fmtString);
		}catch (IllegalArgumentException e){
			throw new KDException(e,BosErrorCode.parse,String.format("Error:%s",e.getMessage()));
		}

		// timeArea is a time zone ID for TimeZone.getTimeZone; when it is empty the formatter
		// keeps its default zone.
		if (StringUtils.isNotEmpty(tfo.getTimeArea()))
			sdf.setTimeZone(TimeZone.getTimeZone(tfo.getTimeArea()));

		DateFormatSymbols symbols = sdf.getDateFormatSymbols();
		// The AM/PM markers come from the settings in place of the locale's own.
		// setDateFormatSymbols is still needed because getDateFormatSymbols returns a copy.
		String ampms[] = new String[2];
		ampms[0] = tfo.getAm();
		ampms[1] = tfo.getPm();
		symbols.setAmPmStrings(ampms);
		sdf.setDateFormatSymbols(symbols);
		return sdf;
	}

	/**
	 * 克隆格式对象
	 * 
	 * @param object
	 */
	@Override
	<T extends Cloneable> void cloneFormatObject(T object) {
		TimeFormatObject tfo = (TimeFormatObject) object;
		try {
			timeFormatObject = (TimeFormatObject) tfo.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDBizException(e, new ErrorCode("CloneFailedException", e.getMessage()));
		}
	}

	/**
	 * 比较两个格式对象是否相同
	 * 
	 * @param object
	 * @return
	 */
	@Override
	<T extends Cloneable> boolean equalsFormatObject(T object) {
		return object.equals(timeFormatObject);
	}

	/**
	 * 获取对应的时间格式化对象
	 * 
	 * @param formatObject
	 * @return
	 */
    @Override
    public Format getFormat(FormatObject formatObject){
    	// Returns null when there is no FormatObject or it has no time settings.
    	if(formatObject == null) {
    		return null;
    	}
        TimeFormatObject tfo = formatObject.getTimeFormat();
        if(tfo == null) {
        	return null;
        }
        dateFormat = formatObject.getDateFormat();
        return super.getFormat(tfo);
    }

	/**
	 * 直接输入的时间格式化字符串
	 */
	@Override
	public Format getDateTimeFormat(String pattern) {
		SimpleDateFormat fmt = null;
		if (isFastMode()) {
			fmt = (SimpleDateFormat) getLocalInstance();
			// Fast mode changes the pattern of the shared instance, which affects everyone holding
			// it; the pattern is applied again only when it differs.
			if (!StringUtils.equals(fmt.toPattern(), pattern)) {
				fmt.applyPattern(pattern);
			}
		} else {
			fmt = new SimpleDateFormat(pattern);
		}
		return fmt;
	}
}
