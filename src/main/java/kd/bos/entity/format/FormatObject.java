/*
 * Holds a user's four format settings (currency, number, date and time) as a serializable bean. It
 * is filled either field by field through the setters or all at once through the four-argument
 * constructor. Any of the four may be null, and isTimeNotEmpty is the only check the class offers.
 */
package kd.bos.entity.format;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.sdk.annotation.SdkPublic;

/**
 * 用户格式对象：数字、货币、日期、时间的格式设置。
 */
@SdkPublic
public class FormatObject implements Serializable {

    private static final long serialVersionUID = 6203478316487715937L;

    /**
     * Each format field may stay null, so callers must check it before reading, as isTimeNotEmpty
     * does for date and time.
     */
    private CurrencyFormatObject currencyFormat;
    private NumberFormatObject numberFormat;
    private DateFormatObject dateFormat;
    private TimeFormatObject timeFormat;

    public FormatObject() {
    }

    /**
     * Stores the four references as given, nulls included; nothing is validated or copied.
     */
    public FormatObject(CurrencyFormatObject currencyFormat, NumberFormatObject numberFormat,
            DateFormatObject dateFormat, TimeFormatObject timeFormat) {
        this.currencyFormat = currencyFormat;
        this.numberFormat = numberFormat;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    public CurrencyFormatObject getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    public NumberFormatObject getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(NumberFormatObject numberFormat) {
        this.numberFormat = numberFormat;
    }

    public DateFormatObject getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }

    public TimeFormatObject getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(TimeFormatObject timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * True when both the date and the time format are set, so a time area can be bound to them.
     */
    @JsonIgnore
    public boolean isTimeNotEmpty() {
        return dateFormat != null && timeFormat != null;
    }
}
