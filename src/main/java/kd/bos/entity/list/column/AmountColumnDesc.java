/*
 * Amount and price column that formats numeric cells as currency, with getValue handing the row to
 * the inherited resolveFormat. formatCell takes its precision from the main currency format and
 * overrides it with the row's currency record when the field has a control property. It then
 * decides whether to keep trailing zeros from report, mobile, user and system settings. Finally it
 * formats with either the display format string or the user's regional currency format.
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
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AmountColumnDesc extends NumberColumnDesc {

	private static final Log log = LogFactory.getLog(AmountColumnDesc.class);

	@Override
	protected IFormat getFormat() {
		// Creates the currency formatter on first use and caches it in the inherited format field.
		if (this.format == null) {
			this.format = FormatFactory.get(FormatTypes.Currency);
		}
		return this.format;
	}

	public AmountColumnDesc(String key, AmountProp amountProp, IDataEntityProperty fieldProp) {
		super(key, amountProp, fieldProp);
	}

	@Override
	public Object getValue(DynamicObject o) {
		return resolveFormat(o);
	}

	@Override
	protected boolean isZero(Object value) {
		// int,long无法直接判断值
		if (value instanceof Long) {
			// Long and Integer values are widened to BigDecimal for the comparison; any other
			// value must already be a BigDecimal for the cast below.
			Long val = (Long) value;
			return new BigDecimal(val).compareTo(BigDecimal.ZERO) == 0;
		} else if (value instanceof Integer) {
			Integer val = (Integer) value;
			return new BigDecimal(val).compareTo(BigDecimal.ZERO) == 0;
		} else {
			return ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 0;
		}
	}

	@Override
	protected void defaultFormat(Object value, Object[] results) {
		if (value instanceof BigDecimal) {
			// toPlainString avoids scientific notation, so 1E+3 is written as 1000.
			results[0] = ((BigDecimal) value).toPlainString();
		} else {
			results[0] = value.toString();
		}
	}

	@Override
	public Object formatCell(DynamicObject dr, Object value, boolean forExport) {

		// 设置默认精度
		if (ObjectUtils.isEmpty(value)) {
			return value;
		}
		String precisionField = "amtprecision";
		AmountProp prop = (AmountProp) this.getSrcFieldProp();
		String currencySymbols = "¥";
		String currencyNumber = "CNY";
		// The field's own scale is overwritten on both branches below, by the main currency's
		// price ("pp") or amount ("ap") precision.
		int minimumFractionDigits = prop.getScale();
		if (prop instanceof PriceProp) {
			precisionField = "priceprecision";
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
		} else {
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
		}

		// When the amount is controlled by a currency field, that field is searched for upward
		// from the amount's parent type, at most 10 levels, to build the property path used on the
		// row.
		if (prop.getControlPropName() != null) {

			DynamicObject currency = null;
			IDataEntityType dt = prop.getParent();
			String objectKey = prop.getControlPropName();

			boolean found = false;
			int cycle = 1;
			while (dt != null && !found && cycle <= 10) {
				found = dt.getProperties().containsKey(prop.getControlPropName());
				if (!found) {
					dt = dt.getParent();
					cycle++;
				} else {

					if (dt instanceof SubEntryType) {
						// A currency on a subentry gives entry.subentry.currency, one on an entry
						// gives entry.currency, and one on the header gives just the property
						// name.
						objectKey = dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName();
					} else if (dt instanceof EntryType) {
						objectKey = dt.getName() + "." + prop.getControlPropName();
					} else {
						objectKey = prop.getControlPropName();
					}
				}
			}

			if (found) {

				try {
					currency = dr.getDynamicObject(objectKey);
					if (currency != null) {
						currencySymbols = currency.getString("sign");
						currencyNumber = currency.getString("number");
						minimumFractionDigits = currency.getInt(precisionField);
					} else {
						// A row without a currency gets a blank symbol and number instead of the
						// ¥/CNY defaults, and keeps the main currency precision.
						currencyNumber = " ";
						currencySymbols = " ";
					}
				} catch (KDException e) {
					// Read failures are logged, and the symbol, number and precision gathered so
					// far are kept.
					log.error("get unit precision error : " + e.getMessage());
				}
			}
		}

		boolean isreportColumn = false;
		Object columnType = getFormatParams().get("columntype");
		if (columnType != null && "report".equals(columnType.toString())) {
			isreportColumn = true;
		}

		//报表是否显示小数位末尾的0
		boolean isShowTailzeroWithReport = true;
		Object noDisplayScaleZeroWithReport = getFormatParams().get("noDisplayScaleZeroWithReport");
		if (null != noDisplayScaleZeroWithReport) {
			isShowTailzeroWithReport = !((boolean) noDisplayScaleZeroWithReport);
		}
		//移动端列表是否不显示末尾的0
		boolean isMobListNoZero = false;
		if (isMobNoDisplayScaleZero()) {
			isMobListNoZero = true;
		}
		// Trailing zeros stay on unless one of the following turns them off: the user option on
		// non-report, non-mobile lists; the system-level switch with its per-field parameter; the
		// report parameter; the report's user number format; or the mobile setting. Once false,
		// the flag never returns to true.
		boolean showTailzero = true;
		if (this.getListUserOption() != null && !this.getListUserOption().isShowZero() && !isreportColumn
				&& !isMobListNoZero) {
			showTailzero = false;
		}

		//启用系统级配置时，按业务系统参数判断是否显示末尾的0
		if (this.getListShowZeroConfig() != null && this.getListShowZeroConfig().isShowZeroSystem() && !isreportColumn
				&& !isMobListNoZero && !this.isShowZeroBySystemParam()) {
			showTailzero = false;
		}

		if ( (isreportColumn && !isShowTailzeroWithReport)) {
			showTailzero = false;
		}

		if(isreportColumn){
			FormatObject formatObject = getUserFormatObject();
			// Report columns require a user format object to be set, since it is dereferenced
			// here.
			if (!formatObject.getNumberFormat().isShowZero()) {
				showTailzero = false;
			}
		}

		if (isMobListNoZero) {
			showTailzero = false;
		}

		IFormat format = this.getFormat();
		FormatObject fo = getUserFormatObject();
		Object retValue = value;
		String fmt = this.getDisplayFormatString();

		// BigDecimal values take their precision from the display format and the trailing-zero
		// choice. Other values, when zeros are hidden, use the stripped scale: 12.50 gives 1, and
		// 100 gives 0 because its negative scale is clamped by max.
		if (value instanceof BigDecimal) {
			minimumFractionDigits = getFmtDecimalPrecision(fmt, showTailzero, (BigDecimal) value, minimumFractionDigits);
		} else {
			// 非Bigdecimal类型也需要precision来格式化
			if (!showTailzero) {
				minimumFractionDigits = Math.max(0, new BigDecimal(value.toString()).stripTrailingZeros().scale());
			}
		}

      
		// A non-blank display format wins. Otherwise the regional currency format is used only
		// when the field enables region and a user format object exists; in every other case the
		// raw value is returned.
		if (StringUtils.isNotBlank(fmt)) {
			return forExport ? buildExportValue(currencySymbols, minimumFractionDigits, value, fmt) :
					format.getCurrencyFormat(fmt, currencySymbols, minimumFractionDigits, minimumFractionDigits).format(value);
		} else if (prop.isUseRegion() && fo != null) {
			CurrencyFormatObject cfo = fo.getCurrencyFormat();
			cfo.setCurrencySymbols(currencySymbols);
			cfo.setCurrencyNumber(currencyNumber);
			cfo.setMinimumFractionDigits(minimumFractionDigits);
			String result = format.getFormat(fo).format(retValue);
			return forExport ? buildExportValue(cfo.getCurrencySymbols(), cfo.getMinimumFractionDigits(), value, null) :
					format.formatZeroPos(result, retValue instanceof BigDecimal ? (BigDecimal) retValue : new BigDecimal(retValue.toString()), cfo);
		}
		return value;
	}

	/**
	 * 对value按币别及显示精度进行格式化（非导出）
	 *
	 * @param dr
	 * @param value
	 * @return
	 */
	public Object formatCell(DynamicObject dr, Object value) {
		return formatCell(dr, value, false);
	}

	@Override
	protected boolean isShowZeroBySystemParam() {
		if (null != getListShowZeroConfig()) {
			Class<?> propClass = getSrcFieldProp().getClass();
			if (AmountProp.class == propClass) {
				return this.getListShowZeroConfig().isAmountFieldIsShowZero();
			} else if (PriceProp.class == propClass) {
				return this.getListShowZeroConfig().isPriceFieldIsShowZero();
			} else {
				return super.isShowZeroBySystemParam();
			}
		} else {
			return super.isShowZeroBySystemParam();
		}

	}
}
