package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.Format;

import kd.sdk.annotation.SdkPublic;

/**
 * 界面格式工具类接口
 */
@SdkPublic
public interface IFormat {

    /**
     * 生成格式化实例，基于单类型：日期类型、时间类型、货币类型、数字类型
     * 如果基于一个类型有几个不一样的格式，再提供一个方法
     *
     * @param formatObject
     * @return
     */
    Format getFormat(FormatObject formatObject);

    /**
     * 生成格式实例，基于货币格式字符串、货币符号、最小小数位
     *
     * @param pattern
     * @param currencySymbols
     * @param minimumFractionDigits
     * @return
     */
    Format getCurrencyFormat(String pattern, String currencySymbols, int minimumFractionDigits);

    /**
     * 生成格式实例，基于数字格式字符串、最小小数位、分组大小
     *
     * @param pattern
     * @param minimumFractionDigits
     * @param groupSize
     * @return
     */
    Format getNumberFormat(String pattern, int minimumFractionDigits, int groupSize);

    /**
     * Implementations that do not override this return null, so callers must check for null.
     * CurrencyFormat overrides it.
     */
    default Format getCurrencyFormat(String pattern, String currencySymbols, int maximumFractionDigits,
            int minimumFractionDigits) {
        return null;
    }

    /**
     * Implementations that do not override this return null, so callers must check for null.
     */
    default Format getNumberFormat(String pattern, int maximumFractionDigits, int minimumFractionDigits, int groupSize) {
        return null;
    }

    /**
     * 生成格式实例，基于日期时间格式字符串
     *
     * @param pattern
     * @return
     */
    Format getDateTimeFormat(String pattern);

    /**
     * 按零显示设置去除小数点前的零
     *
     * @param value
     * @param dValue
     * @param nfo
     * @return
     */
    String formatZeroPos(String value, BigDecimal dValue, NumberFormatObject nfo);
}
