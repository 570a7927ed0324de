/*
 * Turns a NumberFormatObject into a configured DecimalFormat, and builds simpler DecimalFormats
 * straight from a pattern. getFormat takes the number settings out of a FormatObject and passes
 * them to the inherited getFormat. newFormat applies separators, grouping, fraction digits and
 * negative prefix/suffix. cloneFormatObject keeps a copy in numberFormatObject, and
 * equalsFormatObject compares new settings against that copy. formatZeroPos reworks text that has
 * already been formatted.
 */
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

/**
 * 数值格式化
 */
@SdkPublic
public class NumberFormat extends AbstractFormat {
	/**
	 * Copy stored by cloneFormatObject; equalsFormatObject compares incoming settings against it.
	 */
	private NumberFormatObject numberFormatObject;

	/**
	 * 根据数值处理格式化结果：
	 * 如果绝对值在0-1之间，并且显示类型是不显示0，则去掉小数点前的0
	 * @param value
	 * @param dValue
	 * @param nfo
	 * @return
	 */
	@Override
	public String formatZeroPos(String value, BigDecimal dValue, NumberFormatObject nfo) {
		// Uses the absolute value, so -0.5 shown as "-0.50" also loses its zero and becomes
		// "-.50"; 0 and values of 1 or more pass through unchanged.
		float fValue = Math.abs(dValue.floatValue());
		// The regex is "0" plus the escaped decimal point ("0\." for '.'), so with zeroShow "0"
		// the text "0.25" becomes ".25".
		if (fValue > 0 && fValue < 1 && "0".equals(nfo.getZeroShow())) {
		    //如果值是0-1之间的小数，把0.xxx的格式替换为.xxx
		    value = value.replaceAll(String.format("0\\%s", nfo.getDecimalPoint()), String.valueOf(nfo.getDecimalPoint()));
		}
		return value;
	}

	/**
	 * 创建格式对象
	 * 
	 * @param object
	 * @return
	 */
	@Override
	<T> Format newFormat(T object) {
		NumberFormatObject cfo = (NumberFormatObject) object;
		DecimalFormat df = new DecimalFormat();

		// 设置四舍五入模式
		df.setRoundingMode(RoundingMode.HALF_UP);

		// 自定义符号
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// 分组符号，'b'表示空格
		if (cfo.getNumSeparator() != ' ')
			symbols.setGroupingSeparator((cfo.getNumSeparator() == 'b') ? ' ' : cfo.getNumSeparator());
		// 小数点分隔符
		if (cfo.getDecimalPoint() != ' ')
			symbols.setDecimalSeparator(cfo.getDecimalPoint());

		// 分组位数
		int groupSepIndex = 3;
		// The group size defaults to 3. If numGroupFormat is set, the size is the number of
		// characters after its last comma. If isGroupingUsed is false, grouping is off whatever
		// numGroupFormat says.
		if(!cfo.isGroupingUsed()){
			df.setGroupingUsed(false);
		}else if (StringUtils.isNotBlank(cfo.getNumGroupFormat())) {
			groupSepIndex = cfo.getNumGroupFormat().lastIndexOf(',');
			// A group format with no comma turns grouping off.
			if (groupSepIndex == -1) {
				df.setGroupingUsed(false);
			} else {
				// For "#,##0" the last comma is at index 1, so size = 5 - 1 - 1 = 3; "#,####"
				// gives 4.
				int size = cfo.getNumGroupFormat().length() - groupSepIndex - 1;
				df.setGroupingSize(size);
			}
		}else {
			df.setGroupingSize(groupSepIndex);
		}

		df.setMinimumFractionDigits(cfo.getMinimumFractionDigits());
		// A negative maximum (the default -1) pins the maximum to the minimum, so with a minimum
		// of 2, 3.14159 prints as "3.14" and 3 as "3.00".
		if (cfo.getMaximumFractionDigits() > -1)
			df.setMaximumFractionDigits(cfo.getMaximumFractionDigits());
		else
			df.setMaximumFractionDigits(cfo.getMinimumFractionDigits());
		// A ' ' for either separator in the settings keeps that symbol at its default-locale
		// value; a grouping separator of 'b' becomes a space.
		df.setDecimalFormatSymbols(symbols);

		// 负数格式，需要处理
		setNegative(df, cfo.getNegativeFormat());

		return df;
	}

	@Override
	<T extends Cloneable> void cloneFormatObject(T object) {
		NumberFormatObject cfo = (NumberFormatObject) object;
		try {
			numberFormatObject = (NumberFormatObject) cfo.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDBizException(e, new ErrorCode("CloneFailedException", e.getMessage()));
		}
	}

	/**
	 * 比较两个格式对象的内容是否相同
	 * 
	 * @param object
	 * @return
	 */
	@Override
	<T extends Cloneable> boolean equalsFormatObject(T object) {
		return object.equals(numberFormatObject);
	}

	/**
	 * 根据格式类获取数值格式化对象
	 * 
	 * @param formatObject
	 * @return
	 */
    @Override
    public Format getFormat(FormatObject formatObject) {
    	// A null FormatObject or missing number settings give null instead of an exception.
    	if(formatObject == null) {
    		return null;
    	}
        NumberFormatObject cfo = formatObject.getNumberFormat();
        if (cfo == null){
        	return null;
        }
        return super.getFormat(cfo);
    }

	/**
	 * 负数处理
	 * 
	 * @param df
	 * @param negative
	 */
	protected void setNegative(DecimalFormat df, String negative) {
		if (StringUtils.isBlank(negative)) {
			return;
		}
		// The format is "prefix,suffix": "(,)" prints -5 as "(5.00)", while "-" alone gives prefix
		// "-" and an empty suffix.
		String symbols[] = negative.split(",");
		// A lone "," splits into an empty array, so this check leaves DecimalFormat's default
		// negative form in place.
		if (symbols.length > 0) {
			df.setNegativePrefix(symbols[0]);
			df.setNegativeSuffix(symbols.length == 1 ? "" : symbols[1]);
		}
	}

	// 三参数的数值格式，单独处理
	@Override
	public Format getNumberFormat(String pattern, int minimumFractionDigits, int groupSize) {
		DecimalFormat format = null;
		// A blank pattern falls back to "0"; an invalid pattern is rethrown as KDBizException with
		// a localized message.
		String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;
		try {
			format = new DecimalFormat(runPattern);
		} catch (IllegalArgumentException e) {
			throw new KDBizException(buildIllegalPatternMsg(runPattern));
		}

		format.setRoundingMode(RoundingMode.HALF_UP);

		// The minimum fraction digits apply only to the fallback "0" pattern, and DecimalFormat
		// raises the maximum to match, so a minimum of 2 prints 5 as "5.00"; an explicit pattern
		// keeps its own digits.
		if (StringUtils.isBlank(pattern)) {
			format.setMinimumFractionDigits(minimumFractionDigits);
		}
		return format;
	}
	
    @Override
    public Format getNumberFormat(String pattern, int maximumFractionDigits, int minimumFractionDigits, int groupSize) {
        DecimalFormat format = null;
        String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;
        try {
            format = new DecimalFormat(runPattern);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(buildIllegalPatternMsg(runPattern));
        }

        format.setRoundingMode(RoundingMode.HALF_UP);

        // The maximum is set before the minimum, and setting a larger minimum raises the maximum,
        // so max 1 with min 3 shows three decimals.
        format.setMaximumFractionDigits(maximumFractionDigits);
        format.setMinimumFractionDigits(minimumFractionDigits);
        return format;
    }

	/**
	 * Loads the localized message template by key and resource group, then puts the rejected
	 * pattern into its %s slot.
	 */
	protected String buildIllegalPatternMsg(String pattern) {
		return String.format(
				ResManager.loadKDString("格式化异常，不合规的格式化字符串：%s", "NumberFormat_0", "bos-entity-metadata", new Object[0]),
				new Object[] { pattern });
	}

}
