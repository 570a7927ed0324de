/*
 * Turns decimal and quantity values into display or export text. The number of fraction digits
 * starts from the field's scale, or from the precision of a controlling unit for quantity fields.
 * It is then adjusted by whether trailing zeros should show, which depends on list user options,
 * system settings, report parameters and mobile settings. formatCell then applies an explicit
 * display format first, else the user's number format, else returns the value untouched.
 */
package kd.bos.entity.list.column;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell which is a DecimalProp or QtyProp</h1>
 *
 */
@SdkPublic
public class DecimalColumnDesc extends NumberColumnDesc {

	private static final Log log = LogFactory.getLog(DecimalColumnDesc.class);

	public DecimalColumnDesc(String key, DecimalProp decProp, IDataEntityProperty fieldProp) {
		super(key, decProp, fieldProp);
	}

	@Override
	public Object getValue(DynamicObject o) {
		return resolveFormat(o);
	}

	@Override
	protected boolean isZero(Object value) {
		// compareTo ignores scale, so 0.00 and 0 both count as zero; the value must be a
		// BigDecimal.
		return ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 0;
	}

	@Override
	protected void defaultFormat(Object value, Object[] results) {
		// defaultCellFormat
		if (value instanceof BigDecimal)
			results[0] = ((BigDecimal) value).toPlainString();
		else
			results[0] = value.toString();
	}

	/**
	 * For QtyProp, DecimalProp, AmountProp, the property value will be formatted as string according to scale setting.
	 */
	@Override
	public Object formatCell(DynamicObject dr, Object value, boolean forExport) {
		// Empty values give null before any precision work is done.
		if (ObjectUtils.isEmpty(value)) {
			return null;
		}
		int minimumFractionDigits = caculatePrecision(dr, value);

		// 1.自定义显示格式
		String formatString = this.getDisplayFormatString();
		if (StringUtils.isBlank(formatString)) {
			// 2、用户列表设置格式
			FormatObject fo = getUserFormatObject();
			// The computed digit count is set as the user format's minimum fraction digits before
			// the value is formatted.
			if (fo != null) {
				NumberFormatObject nfo = fo.getNumberFormat();
				nfo.setMinimumFractionDigits(minimumFractionDigits);
				IFormat format = getFormat();
				String result = format.getFormat(fo).format(value);
				return forExport ? buildExportValue(null, nfo.getMinimumFractionDigits(), value, null) :
						format.formatZeroPos(result, (BigDecimal) value, nfo);
			} else {
				// With neither a display format nor a user format, the raw value is returned as
				// is.
				return value;
			}
		} else {
			// An explicit display format uses the computed digit count as both minimum and maximum
			// fraction digits.
			return forExport ? buildExportValue(null, minimumFractionDigits, value, this.getDisplayFormatString()) :
					this.getFormat().getNumberFormat(this.getDisplayFormatString(), minimumFractionDigits,
							minimumFractionDigits, 3).format(value);
		}
	}

	/**
	 * Format BigDecimal as string according to scale setting.
	 */
	public Object formatCell(DynamicObject dr, BigDecimal value) {
		// following the logic of formatCell
		return formatCell(dr, value, false);
	}

	//根据字段精度及托管单位的精度判断显示精度
	protected int getFieldPrecision(DynamicObject dr) {
		// Starts from the declared scale. A quantity field naming a control property instead takes
		// the "precision" of the unit object that property holds in the row, found up to 10 type
		// levels up with the same entry and sub-entry path building as the date column.
		DecimalProp prop = (DecimalProp) this.getSrcFieldProp();
		int minimumFractionDigits = prop.getScale();
		if (StringUtils.isNotBlank(prop.getControlPropName()) && (prop instanceof QtyProp)) {
			IDataEntityType dt = prop.getParent();
			DynamicObject unit = null;
			String objectKey = prop.getControlPropName();
			boolean found = false;
			int cycle = 1; // drill down 10 levels at most
			while (dt != null && !found && cycle <= 10) {
				found = dt.getProperties().containsKey(prop.getControlPropName());
				if (found) {
					if (dt instanceof SubEntryType) {
						objectKey = dt.getParent().getName() + "." + dt.getName() + "."
								+ prop.getControlPropName();
					} else if (dt instanceof EntryType) {
						objectKey = dt.getName() + "." + prop.getControlPropName();
					} else {
						objectKey = prop.getControlPropName();
					}
				} else {
					dt = dt.getParent();
					cycle++;
				}
			}
			// is unit field
			if (found) {
				// A KDException while reading the unit is logged and the declared scale is kept.
				try {
					unit = dr.getDynamicObject(objectKey);
					if (unit != null)
						minimumFractionDigits = unit.getInt("precision");
				} catch (KDException e) {
					log.error("get unit precision error : " + e.getMessage());
				}
			}
		}
		return minimumFractionDigits;
	}

	protected int caculatePrecision(DynamicObject dr, Object value) {
		int minimumFractionDigits = getFieldPrecision(dr);

		/**
		 * isShowZero： case:report list display option 显示0值 MobCtrl false-> DontShowZero 
		 * false-> DontShowZero List user option 未设置, 显示0值 true-> ShowZero , false-> DontShowZero Pc.listShowZero System default setting value false-> DontShowZero
		 */
		boolean isreportColumn = false;
		Object columnType = this.getFormatParams().get("columntype");
		if (columnType != null && "report".equals(columnType.toString())) {
			isreportColumn = true;
		}

		boolean isShowTailzeroWithReport = true;
		Object noDisplayScaleZeroWithReport = this.getFormatParams()
				.get("noDisplayScaleZeroWithReport");
		if (noDisplayScaleZeroWithReport != null) {
			isShowTailzeroWithReport = !((Boolean) noDisplayScaleZeroWithReport);
		}
		boolean isMobListNoZero = false;
		if (isMobNoDisplayScaleZero()) {
			isMobListNoZero = true;
		}

		// Trailing zeros start visible; a plain list column hides them unless the list user option
		// says show zero.
		boolean showTailzero = true;
		if ((getListUserOption() == null || !getListUserOption().isShowZero())
				&& !isreportColumn && !isMobListNoZero) {
			showTailzero = false;
		}
		/** 报表的显示精度由用户自己控制, 系统参数 + 移动端+ 默认参数,都不适用于报表列*/
		if (getListShowZeroConfig() != null && getListShowZeroConfig().isShowZeroSystem()
				&& !isreportColumn && !isMobListNoZero && !isShowZeroBySystemParam()) {
			// The system-level show-zero config hides them for plain list columns unless the
			// system parameter for this field type says to show them.
			showTailzero = false;
		}
		// Report columns follow only the report parameter and the user number format, which must
		// be present for report columns; the mobile no-zero setting always hides them.
		if (isreportColumn && !isShowTailzeroWithReport) {
			showTailzero = false;
		}
		if (isMobListNoZero) {
			showTailzero = false;
		}

		if (isreportColumn) {
			FormatObject formatObject = getUserFormatObject();
			if (!formatObject.getNumberFormat().isShowZero()) {
				showTailzero = false;
			}
		}

		if (isreportColumn) {
			FormatObject formatObject = getUserFormatObject();
			if (!formatObject.getNumberFormat().isShowZero()) {
				showTailzero = false;
			}
		}

		String formatString = this.getDisplayFormatString();
		// 按显示格式、是否显示尾零及数值确定小数位数
		if (value instanceof BigDecimal) {
			// BigDecimal values get the digit count from the display format, the zero policy and
			// the value itself.
			minimumFractionDigits = getFmtDecimalPrecision(formatString, showTailzero,
					((BigDecimal) value), minimumFractionDigits);
		} else { // value usually BigDecimal
			if (!showTailzero) {
				minimumFractionDigits = ((BigDecimal) value).stripTrailingZeros().scale();
			}
		}
		return minimumFractionDigits;
	}

	@Override
	protected boolean isShowZeroBySystemParam() {
		if (getListShowZeroConfig() != null) {
			// Only an exact DecimalProp uses the decimal-field show-zero flag; subclasses such as
			// quantity fields fall back to the parent's rule.
			if (DecimalProp.class == this.getSrcFieldProp().getClass()) {
				return getListShowZeroConfig().isDecimalFieldIsShowZero();
			} else {
				return super.isShowZeroBySystemParam();
			}
		}
		return super.isShowZeroBySystemParam();
	}

}
