/*
 * Carries the time pattern, AM/PM markers, time zone ID and locale string that TimeFormat uses to
 * build a SimpleDateFormat. The Locale is parsed from the locale string on first use and cached in
 * a transient field. setLocaleStr clears that cache so the next getLocale parses again. equals and
 * hashCode cover the five string fields, which lets TimeFormat compare a copy it holds with new
 * settings.
 */
package kd.bos.entity.format;

import java.io.Serializable;
import java.util.Locale;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 时间格式对象
 */
@SdkPublic
public class TimeFormatObject implements Serializable, Cloneable {
	private static final long serialVersionUID = -5132656029915110575L;
	private String timeFormat;// 时间格式
    private String am;// 上午
	private String pm;// 下午
	/**
	 * A time zone ID for TimeZone.getTimeZone, such as "Asia/Shanghai"; when it is empty
	 * TimeFormat keeps the default zone.
	 */
	private String timeArea;// 时区
    /**
     * Locale text such as "zh_CN" or "en-US", turned into a Locale by getLocale.
     */
    private String localeStr;
    
    /**
     * 无参构造函数
     */
    public TimeFormatObject() {
    	
    }

	/**
	 * localeStr and timeArea stay null, so TimeFormat uses the default locale and zone.
	 */
	public TimeFormatObject(String timeFormat, String am, String pm) {
		super();
		this.timeFormat = timeFormat;
		this.am = am;
		this.pm = pm;
	}

	public TimeFormatObject(String timeFormat, String am, String pm, String timeArea) {
		super();
		this.timeFormat = timeFormat;
		this.am = am;
		this.pm = pm;
		this.timeArea = timeArea;
	}

	/**
	 * 带locale的构造函数
	 * @param timeFormat
	 * @param am
	 * @param pm
	 * @param timeArea
	 * @param localeStr
	 */
	public TimeFormatObject(String timeFormat, String am, String pm, String timeArea, String localeStr) {
		super();
		this.timeFormat = timeFormat;
		this.am = am;
		this.pm = pm;
		this.timeArea = timeArea;
		this.localeStr = localeStr;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getAm() {
		return am;
	}

	public void setAm(String am) {
		this.am = am;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getTimeArea() {
		return timeArea;
	}

	public void setTimeArea(String timeArea) {
		this.timeArea = timeArea;
	}

	public String getLocaleStr() {
		return localeStr;
	}

	public void setLocaleStr(String localeStr) {
		this.localeStr = localeStr;
		// Drops the cached Locale so the next getLocale matches the new string.
		this.locale = null;
	}
	
	/**
	 * Transient, so it is null after deserialization and rebuilt on demand; as a derived value it
	 * is left out of equals and hashCode.
	 */
	transient private Locale locale = null;
	/**
	 * 根据localeStr（如zh_CN或zh-CN）解析Locale并缓存
	 * @return
	 */
	public Locale getLocale() {
		if(this.locale != null) {
			return this.locale;
		}
		if(StringUtils.isNotEmpty(this.getLocaleStr())) {
			String localeStr = this.getLocaleStr();
			// An underscore is tried before a hyphen: "zh_CN" gives Locale("zh","CN") and "en-US"
			// gives Locale("en","US"). Text with neither separator leaves the result null, and
			// since null is not cached, each call parses again.
			if(localeStr.indexOf('_')!=-1) {
				String[] localeArray = localeStr.split("_");
				this.locale = new Locale(localeArray[0], localeArray[1]);
			}else if(localeStr.indexOf('-')!=-1) {
				String[] localeArray = localeStr.split("-");
				this.locale = new Locale(localeArray[0], localeArray[1]);
			}
		}
		return this.locale;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((am == null) ? 0 : am.hashCode());
		result = prime * result + ((localeStr == null) ? 0 : localeStr.hashCode());
		result = prime * result + ((pm == null) ? 0 : pm.hashCode());
		result = prime * result + ((timeArea == null) ? 0 : timeArea.hashCode());
		result = prime * result + ((timeFormat == null) ? 0 : timeFormat.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never compares equal.
		if (getClass() != obj.getClass())
			return false;
		TimeFormatObject other = (TimeFormatObject) obj;
		if (am == null) {
			if (other.am != null)
				return false;
		} else if (!am.equals(other.am))
			return false;
		if (localeStr == null) {
			if (other.localeStr != null)
				return false;
		} else if (!localeStr.equals(other.localeStr))
			return false;
		if (pm == null) {
			if (other.pm != null)
				return false;
		} else if (!pm.equals(other.pm))
			return false;
		if (timeArea == null) {
			if (other.timeArea != null)
				return false;
		} else if (!timeArea.equals(other.timeArea))
			return false;
		if (timeFormat == null) {
			if (other.timeFormat != null)
				return false;
		} else if (!timeFormat.equals(other.timeFormat))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy also carries over any cached Locale, and Locale is immutable.
		return super.clone();
	}	
}
