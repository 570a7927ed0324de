/*
 * Base for the format helpers. It keeps one cached java.text.Format together with the format
 * object it was built from, so repeated requests with an equal object return the same instance.
 * Subclasses supply newFormat, cloneFormatObject and equalsFormatObject, and getFormat(T) uses
 * them to choose between reuse and rebuild.
 */
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.Format;

import kd.sdk.annotation.SdkPublic;

/* 格式化基类，缓存最近一次创建的Format实例及对应的格式对象
 */
@SdkPublic
public abstract class AbstractFormat implements IFormat {
    private Format localInstance;

    protected void setLocalInstance(Format fmt) {
        this.localInstance = fmt;
    }

    protected Format getLocalInstance() {
        return this.localInstance;
    }

    //子类实现这个方法，根据格式对象创建新的Format实例
    <T> Format newFormat(T object) {
        return null;
    }

    //子类实现这个方法来克隆格式对象，即保存当前使用的格式对象
    <T extends Cloneable> void cloneFormatObject(T object) {
        //由子类来实现
    }

    //子类实现这个方法来判断格式对象是否与保存的格式对象相等
    <T extends Cloneable> boolean equalsFormatObject(T object) {
        //由子类来实现
        return false;
    }

    //默认真，格式对象未变化时复用缓存的Format实例
    protected boolean isFastMode() {
        return true;
    }

    // 快速模式下格式对象未变化时复用缓存实例，否则调用newFormat重新创建并缓存
    <T extends Cloneable> Format getFormat(T object) {
        Format df = null;
        // Reuse needs three things: fast mode is on, an instance is cached, and the saved object
        // equals the argument. The default equalsFormatObject returns false, so a subclass that
        // does not override it rebuilds on every call.
        if (isFastMode() && getLocalInstance() != null && equalsFormatObject(object)) {
            df = getLocalInstance();
        } else {
            // On a miss the new instance replaces the cached one, and then the subclass saves the
            // argument. A later call with an equal object then hits the cache.
            df = newFormat(object);
            setLocalInstance(df);
            cloneFormatObject(object);
        }

        return df;
    }


    @Override
    public Format getFormat(FormatObject formatObject) {
        return null;
    }

    @Override
    public String formatZeroPos(String value, BigDecimal dValue, NumberFormatObject nfo) {
        // Only non-zero values with magnitude below 1, and only when zeroShow is "0", lose their
        // leading zero. With decimal point '.', "0.50" becomes ".50" and "-0.5" becomes "-.5". The
        // test uses float, so a magnitude too small to survive the float conversion reads as 0 and
        // keeps its zero.
        float fValue = Math.abs(dValue.floatValue());
        if (fValue > 0 && fValue < 1 && "0".equals(nfo.getZeroShow())) {
            return value.replaceAll(String.format("0\\%s", nfo.getDecimalPoint()), String.valueOf(nfo.getDecimalPoint()));
        }
        return value;

    }

    @Override
    public Format getCurrencyFormat(String pattern, String currencySymbols, int minimumFractionDigits) {
        return null;
    }

    @Override
    public Format getNumberFormat(String pattern, int minimumFractionDigits, int groupSize) {
        return null;
    }

    @Override
    public Format getDateTimeFormat(String pattern) {
        return null;
    }

    /**
     * Separator between the prefix part and the suffix part of the positive and negative display
     * templates read by subclasses.
     */
    public static final String splitSymbol = ",";

}
