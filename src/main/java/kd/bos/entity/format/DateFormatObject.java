/*
 * Serializable, cloneable date display settings: a SimpleDateFormat pattern, a time-zone ID and a
 * locale string. The Locale is built lazily from the string and kept in a transient field, so it
 * is rebuilt after deserialization and reset when the string changes. equals and hashCode use only
 * the three strings, and DateFormat relies on them to decide whether its cached formatter still
 * fits.
 */
package kd.bos.entity.format;

import java.io.Serializable;
import java.util.Locale;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateFormatObject implements Serializable, Cloneable {

    // serial
    private static final long serialVersionUID = -4404490428950094036L;

    // 时间格式
    private String dateFormat;

    // 所在时区
    private String timeArea;

    // 区域语言
    private String localeStr;//地区在使用时再构建，因为存在序列化与JSON转换

    public DateFormatObject() {
        super();
    }

    /**
     * The dateFormat can use {@code SimpleDateFormat} pattern,such as: {@code yyyy-MM-dd HH:mm:ss}
     *
     * @param dateFormat
     */
    public DateFormatObject(String dateFormat) {
        super();
        this.dateFormat = dateFormat;
    }

    /**
     * @param dateFormat the dateFormat can use {@code SimpleDateFormat} pattern,such as {@code yyyy-MM-dd HH:mm:ss}
     * @param timeArea   the timeArea can use {@code TimeZone} pattern, such as {@code Asia/Shanghai}
     */
    public DateFormatObject(String dateFormat, String timeArea) {
        super();
        this.dateFormat = dateFormat;
        this.timeArea = timeArea;
    }

    public DateFormatObject(String dateFormat, String timeArea, String localeStr) {
        super();
        this.dateFormat = dateFormat;
        this.timeArea = timeArea;
        this.localeStr = localeStr;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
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
        // Clearing the cached Locale makes the next getLocale call parse the new string.
        locale = null;
    }

    /**
     * Cache for getLocale. Being transient, it is not serialized and starts as null after
     * deserialization.
     */
    private transient Locale locale = null;

    /**
     * 返回对象持有地区，如果为null，将会基于默认进行格式化
     *
     * @return
     */
    public Locale getLocale() {
        if (locale != null) {
            return locale;
        }

        // Parses "zh_CN" or "zh-CN" into language and country, using the first two parts and
        // checking for '_' before '-'. A string without either separator, such as "en", yields
        // null. Callers then use the default locale, and nothing is cached, so the string is
        // checked again on the next call.
        if (StringUtils.isNotEmpty(getLocaleStr())) {
            String localeStr = getLocaleStr();
            if (localeStr.indexOf('_') != -1) {
                String[] localeArray = localeStr.split("_");
                locale = new Locale(localeArray[0], localeArray[1]);
            } else if (localeStr.indexOf('-') != -1) {
                String[] localeArray = localeStr.split("-");
                locale = new Locale(localeArray[0], localeArray[1]);
            }

        }
        return locale;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dateFormat == null) ? 0 : dateFormat.hashCode());
        result = prime * result + ((localeStr == null) ? 0 : localeStr.hashCode());
        result = prime * result + ((timeArea == null) ? 0 : timeArea.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateFormatObject other = (DateFormatObject) obj;
        if (dateFormat == null) {
            if (other.dateFormat != null) {
                return false;
            }
        } else if (!dateFormat.equals(other.dateFormat)) {
            return false;
        }
        if (localeStr == null) {
            if (other.localeStr != null) {
                return false;
            }
        } else if (!localeStr.equals(other.localeStr)) {
            return false;
        }
        if (timeArea == null) {
            if (other.timeArea != null) {
                return false;
            }
        } else if (!timeArea.equals(other.timeArea)) {
            return false;
        }
        return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Shallow copy from Object.clone: the strings and any cached Locale are shared with the
        // original. Being protected, it is still callable from DateFormat in the same package.
        return super.clone();
    }

}
