/*
 * Builds DecimalFormat instances for money amounts. getFormat(FormatObject) takes the currency
 * settings and goes through the inherited cache, which calls newFormat on a miss. newFormat sets
 * separators, grouping and fraction digits. It then takes the positive and negative prefix and
 * suffix from "prefix,suffix" templates, where ¥ is replaced by the currency symbol, the currency
 * code or nothing. The getCurrencyFormat overloads instead build directly from a pattern, with the
 * symbol as prefix and the minus sign after it.
 */
package kd.bos.entity.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@SdkPublic
public class CurrencyFormat extends NumberFormat {

    /**
     * ¥字符，货币显示格式中使用的默认符号，运行时将此字符替换为币别的货币符号或者编码再做正负数格式化。
     * 比如¥,-¥，如果币别的货币符号为$，则替换后的正，负值显示格式为$,-$。
     */
    public static final String fixCurrencySymbol = "\u00A5";

    @Override
    public Format getCurrencyFormat(String pattern, String currencySymbols, int minimumFractionDigits) {
        DecimalFormat format = null;
        // A blank pattern falls back to "0". A pattern that DecimalFormat rejects becomes a
        // business exception carrying the message from buildIllegalPatternMsg.
        String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;

        try {
            format = new DecimalFormat(runPattern);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(buildIllegalPatternMsg(runPattern));
        }

        format.setRoundingMode(RoundingMode.HALF_UP);
        // These prefixes override any prefix in the pattern. For symbol "$", -5 prints as "$-5".
        format.setPositivePrefix(currencySymbols);
        format.setNegativePrefix(currencySymbols + "-");
        format.setMinimumFractionDigits(minimumFractionDigits);
        return format;
    }

    @Override
    public Format getCurrencyFormat(String pattern, String currencySymbols, int maximumFractionDigits,
            int minimumFractionDigits) {

        DecimalFormat format = null;
        String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;

        try {
            format = new DecimalFormat(runPattern);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(buildIllegalPatternMsg(runPattern));
        }

        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setPositivePrefix(currencySymbols);
        format.setNegativePrefix(currencySymbols + "-");
        // Maximum is set before minimum, so a larger minimum raises the maximum to match. For
        // example, max 1 and min 2 print two decimals.
        format.setMaximumFractionDigits(maximumFractionDigits);
        format.setMinimumFractionDigits(minimumFractionDigits);
        return format;
    }

    //根据货币格式对象创建格式化实例，由getFormat调用
    @Override
    <T> Format newFormat(T object) {
        // Starts from the default locale's currency instance. Its locale prefixes stay in place
        // when setPositive or setNegative return early on a blank template.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        CurrencyFormatObject cfo = (CurrencyFormatObject) object;
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Symbols start from the default locale. Only the grouping and monetary separators are
        // changed, so other symbols stay the locale's own.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // 分隔符为b时使用空格
        symbols.setGroupingSeparator(cfo.getNumSeparator() == 'b' ? ' ' : cfo.getNumSeparator());
        symbols.setMonetaryGroupingSeparator(symbols.getGroupingSeparator()); // Java 15+ groups currency with this one
        symbols.setMonetaryDecimalSeparator(cfo.getDecimalPoint());
        // Grouping is off when disabled. Otherwise the group size is the number of characters
        // after the last comma in numGroupFormat: "#,##0" gives 5-1-1=3. A template without a
        // comma turns grouping off, and a blank template keeps size 3.
        int groupSepIndex = 3;
        if (!cfo.isGroupingUsed()) {
            df.setGroupingUsed(false);
        } else if (StringUtils.isNotBlank(cfo.getNumGroupFormat())) {
            groupSepIndex = cfo.getNumGroupFormat().lastIndexOf(',');
            if (groupSepIndex == -1) {
                df.setGroupingUsed(false);
            } else {
                int size = cfo.getNumGroupFormat().length() - groupSepIndex - 1;
                df.setGroupingSize(size);
            }

        } else {
            df.setGroupingSize(groupSepIndex);
        }
        // A negative maximum counts as unset. The maximum then equals the minimum, so exactly that
        // many decimals print.
        if (cfo.getMaximumFractionDigits() > -1) {
            df.setMaximumFractionDigits(cfo.getMaximumFractionDigits());
        } else {
            df.setMaximumFractionDigits(cfo.getMinimumFractionDigits());
        }
        df.setMinimumFractionDigits(cfo.getMinimumFractionDigits());
        df.setDecimalFormatSymbols(symbols);
        // 设置正负数样式
        setPositive(df, cfo);
        setNegative(df, cfo);
        return df;
    }


    @Override
    public Format getFormat(FormatObject formatObject) {
        // Returns null when there is no format object or no currency part. Otherwise it returns
        // the instance from the base-class cache.
        if (formatObject == null) {
            return null;
        }
        CurrencyFormatObject cfo = formatObject.getCurrencyFormat();
        if (cfo == null) {
            return null;
        }
        return super.getFormat(cfo);
    }

    /**
     * 得到正数货币格式数组
     */
    public String[] getSymbolPositive(CurrencyFormatObject cfo) {
        String positive = cfo.getCurrPosFormat();
        String symbol = cfo.getCurrencySymbols();
        return resolveFormatString(positive, symbol);
    }

    /**
     * 得到负数货币格式数组
     */
    public String[] getSymbolNegtive(CurrencyFormatObject cfo) {
        String negtive = cfo.getNegativeFormat();
        String symbol = cfo.getCurrencySymbols();
        return resolveFormatString(negtive, symbol);
    }

    /**
     * Replaces ¥ with symbol and splits on commas. The result always has two elements, with empty
     * strings for a blank template or a missing part. With symbol "$", "¥," gives ["$", ""] and
     * ",¥" gives ["", "$"]. Unlike setPositive, this always uses the symbol, whatever
     * cnyShowPrefix says.
     */
    private String[] resolveFormatString(String formatString, String symbol) {
        String[] result = {"", ""};
        if (StringUtils.isNotBlank(formatString)) {
            formatString = formatString.replace(fixCurrencySymbol, symbol);
            String[] symbols = formatString.split(",");
            if (symbols.length > 0) {
                result[0] = symbols[0];
                if (symbols.length > 1) {
                    result[1] = symbols[1];
                }
            }
        }

        return result;
    }

    protected void setPositive(DecimalFormat df, CurrencyFormatObject cfo) {
        String prefixType = cfo.getCnyShowPrefix();
        String positive = cfo.getCurrPosFormat();
        String number = cfo.getCurrencyNumber();
        String symbol = cfo.getCurrencySymbols();
        if (StringUtils.isBlank(positive)) {
            return;
        }
        // Which replacement ¥ gets depends on cnyShowPrefix.
        String newSymbol = getNewSymbol(symbol, number, prefixType);
        positive = StringUtils.replace(positive, fixCurrencySymbol, newSymbol);
        // A template that is only "," must be handled separately. ",".split(",") returns an empty
        // array, so the else branch would set nothing and leave the locale affixes.
        if (splitSymbol.equals(positive)) {
            df.setPositivePrefix("");
            df.setPositiveSuffix("");
        } else {
            // With code "USD" chosen, "¥ ," becomes "USD ," and splits into prefix "USD " and
            // suffix "". A template without a comma becomes the prefix and an empty suffix.
            String[] symbols = positive.split(splitSymbol);
            if (symbols.length > 0) {
                df.setPositivePrefix(symbols[0]);
                df.setPositiveSuffix(symbols.length == 1 ? "" : symbols[1]);
            }
        }
    }

    protected void setNegative(DecimalFormat df, CurrencyFormatObject cfo) {
        String prefixType = cfo.getCnyShowPrefix();
        String negative = cfo.getNegativeFormat();
        String number = cfo.getCurrencyNumber();
        String symbol = cfo.getCurrencySymbols();
        if (StringUtils.isBlank(negative)) {
            return;
        }
        String newSymbol = getNewSymbol(symbol, number, prefixType);
        negative = StringUtils.replace(negative, fixCurrencySymbol, newSymbol);
        // Same rule as for the positive side: a lone "," clears both negative affixes.
        if (splitSymbol.equals(negative)) {
            df.setNegativePrefix("");
            df.setNegativeSuffix("");
        } else {
            String[] symbols = negative.split(splitSymbol);
            if (symbols.length > 0) {
                df.setNegativePrefix(symbols[0]);
                df.setNegativeSuffix(symbols.length == 1 ? "" : symbols[1]);
            }
        }
    }

    /**
     * Maps "1" to the symbol, "2" to the currency code, and any other value, such as "3", to an
     * empty string. prefixType must not be null, since equals is called on it.
     */
    private String getNewSymbol(String symbol, String number, String prefixType) {
        String newSymbol = "";
        if (prefixType.equals(CurrencyPrefixType.CurrencySymbol.getValue())) {
            newSymbol = symbol;
        } else if (prefixType.equals(CurrencyPrefixType.CurrencyNumber.getValue())) {
            newSymbol = number;
        } else {
            newSymbol = "";
        }

        return newSymbol;
    }

}
