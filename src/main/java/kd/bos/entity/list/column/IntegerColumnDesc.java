/*
 * Formats integer column values for lists and exports. getValue hands the row to the inherited
 * resolveFormat, which uses isZero to pick a branch and then calls either formatCell or
 * defaultFormat. formatCell uses the column's display format string when one is set. Without it,
 * formatCell falls back to the user's number format with zero decimals, and with neither it
 * returns the raw value.
 */
package kd.bos.entity.list.column;

import java.text.DecimalFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.property.IntegerProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 整数列，可用于界面绑定、集成、开放服务、打印等
 *
 */
@SdkPublic
public class IntegerColumnDesc extends NumberColumnDesc {

	public IntegerColumnDesc(String key, IntegerProp intProp, IDataEntityProperty fieldProp) {
		super(key, intProp, fieldProp);
	}

	@Override
	public Object getValue(DynamicObject dr) {
		return resolveFormat(dr);
	}

	/**
	 * Only a Long or Integer zero counts as zero here. Any other type, such as a BigDecimal 0, is
	 * treated as non-zero.
	 */
	@Override
	protected boolean isZero(Object value) {
		// IntegerProp的类型类似long
		return (value instanceof Long && (long) value == 0) || (value instanceof Integer && (int) value == 0);
	}

	/**
	 * The "0" pattern prints no grouping and no decimals, so 1234 becomes "1234". Only results[0]
	 * is written, and results[1] keeps the raw value.
	 */
	@Override
	protected void defaultFormat(Object value, Object[] results) {
		DecimalFormat format = new DecimalFormat("0");
		results[0] = format.format(value);
	}

	@Override
	public Object formatCell(DynamicObject dr, Object value, boolean forExport) {
		// An empty value returns null before any format is looked up.
		if (ObjectUtils.isEmpty(value)) {
			return null;
		}
		Object retValue = value;

//		获取默认的数字显示格式
		String formatString = getDisplayFormatString();
		if (StringUtils.isBlank(formatString)) {
//		获取自定义的数字显示格式（千分位符号）
			FormatObject fo = getUserFormatObject();
			if (fo != null) {
//				数字列格式默认显示：保留位数为0，显示千分位符号
				NumberFormatObject nfo = fo.getNumberFormat();
				// Forcing zero minimum fraction digits makes both the export precision and the
				// display format show integers without decimals.
				nfo.setMinimumFractionDigits(0);
				return forExport
						? buildExportValue(null, nfo.getMinimumFractionDigits(), value, formatString)
						: getFormat().getFormat(fo).format(retValue);
			}
			// With no display format and no user format, the value is returned unchanged.
			return value;
		}
		// Export passes precision 0 and no currency sign to buildExportValue.
		return forExport
				? buildExportValue(null, 0, value, formatString)
				: getFormat().getNumberFormat(formatString, 0, 3).format(value);
	}
	

	/**
	 * Convenience overload that always formats for display, not export.
	 */
	public Object formatCell(DynamicObject dr, Object value)
	{
		return formatCell(dr,value,false);
	}
}
