/*
 * Base for numeric list columns, turning a row into a two-element array: index 0 holds the display
 * value and index 1 the raw value. Subclasses supply isZero, defaultFormat and formatCell, and
 * resolveFormat picks between them by format type. Zero and null values follow zeroShow and
 * whether the source field allows null. getFmtDecimalPrecision caches DecimalFormat instances per
 * column instance.
 */
package kd.bos.entity.list.column;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.list.option.ListShowZeroConfig;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkPublic;

/**
 *
 *列表数字列，支持设置按显示格式取数，可用于界面绑定、集成、开放服务、打印等
 *
 */
@SdkPublic
public class NumberColumnDesc extends ColumnDesc {

	protected IFormat format;

	/**
	 * 配置列数字显示零值相关配置
	 */
	private boolean zeroShow;

	/**
	 * 数字列零值显示配置，用于列表，取零值配置
	 */
	private ListShowZeroConfig listShowZeroConfig;

	private boolean isMobNoDisplayScaleZero;

	public ListShowZeroConfig getListShowZeroConfig() {
		return listShowZeroConfig;
	}

	public void setListShowZeroConfig(ListShowZeroConfig listShowZeroConfig) {
		this.listShowZeroConfig = listShowZeroConfig;
	}

	public boolean isMobNoDisplayScaleZero()
	{
		return isMobNoDisplayScaleZero;
	}

	public void setMobNoDisplayScaleZero(boolean mobNoDisplayScaleZero)
	{
		isMobNoDisplayScaleZero = mobNoDisplayScaleZero;
	}

	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	/**
	 * The number format is created on the first call and reused afterwards.
	 */
	protected IFormat getFormat() {
		if (format == null) {
			format = FormatFactory.get(FormatTypes.Number);
		}
		return format;
	}

	/**
	 * 处理并统一数字，金额，数量的显示格式化【所有数字列显示值的包装处理入口】
	 */
	protected Object resolveFormat(DynamicObject dr) {
		Object value = super.getValue(dr);
		Object[] results = new Object[2];
		//value为null
		results[0] = null;
		results[1] = value;

		// Format type 0 or 2 formats through formatCell, and other types use defaultFormat. For
		// zero or null values there are four cases. If zeroShow is off, index 0 is null. If
		// zeroShow is on and the field is not nullable, zero is formatted even when the value is
		// null. If the field is nullable and the value is non-null, that value is formatted. If
		// the field is nullable and the value is null, index 0 stays null.
		if (value != null && !isZero(value)) {
			// 1.值非零
			if ((getFormaType() == 0) || (getFormaType() == 2)) {
				results[0] = formatCell(dr, value, false);
			} else {
				// 2.值非0，非客户端且非原生值，这里为集成服务
				defaultFormat(value, results);
			}
		} else {
			if (!isZeroShow()) {
				//单据没有启用零值显示
				results[0] = null;
			}else {
				// 3 这里值可能为0，或为null而且启用零值显示
				if (isZeroShow() && !getSrcFieldProp().isEnableNull()) {
					//若是启用零值显示且该单据成员不为空，值类型为数字，显示零值
					results[0] = formatCell(dr, BigDecimal.ZERO, false);
				} else if (value != null && getSrcFieldProp().isEnableNull()){
					//启动零值显示功能且值不为空（数字），格式化显示该值
					results[0] = formatCell(dr, value, false);
				}
			}
		}

		return results;
	}

	/**
	 * 值是否等于0，子类可根据各自逻辑重写
	 * 
	 * @param value
	 * @return
	 */
	protected boolean isZero(Object value) {
		// Returns false by default, so zero values of this base class take the non-zero branch.
		return false;
	}

	/**
	 * 其他场景格式化
	 * 
	 * @param value 值
	 * @param results 结果
	 */
	protected void defaultFormat(Object value, Object[] results) {
		//do nothing
	}

	public NumberColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}

	// 数字列格式化，供界面调用，子类按业务重写
	public Object formatCell(DynamicObject dr, Object value, boolean forExport) {
		return value;
	}

	/**
	 * showSign is true only for a non-null, non-empty currency symbol.
	 */
	protected Map<String, Object> buildExportValue(
			String currencySymbols, int minimumFractionDigits, Object value, String fmt) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("sign", currencySymbols);
		valueMap.put("showSign", currencySymbols != null && !currencySymbols.isEmpty());
		valueMap.put("precision", minimumFractionDigits);
		valueMap.put("result", value);
		valueMap.put("fmt", fmt);
		return valueMap;
	}
	
	/**
	 * One cached DecimalFormat is kept per distinct pattern, so the map grows with the patterns
	 * used.
	 */
	private DecimalFormat dfWithoutFmtStr = null;
    private Map<String,DecimalFormat> dfWithFmtStr = new HashMap<>(3);
    
	
	/**
	 * Precision is the pattern's maximum fraction digits when a pattern is given, otherwise
	 * oldCtlPrecision. When trailing zeros are hidden, the value is rounded HALF_UP to that
	 * precision and then stripped. With "0.00", 1.50 gives scale 1 and 3.004 gives 0. A value of
	 * 100 at precision 0 strips to 1E+2, so it gives -2.
	 */
	protected int getFmtDecimalPrecision(String pattern, boolean showTailZero, BigDecimal value, int oldCtlPrecision){
		boolean useFmtStr = StringUtils.isNotBlank(pattern);
		DecimalFormat fmt = null;
		if (useFmtStr) {
        	fmt = dfWithFmtStr.get(pattern);
        	if (fmt == null){
        		try {
        			fmt = new DecimalFormat(pattern);
				}catch(IllegalArgumentException e) {
					// An invalid pattern becomes a KDBizException with a localized message that
					// includes the pattern.
					throw new KDBizException(String.format(ResManager.loadKDString("格式化异常，不合规的格式化字符串：%s","NumberColumnDesc_0",
							"bos-entity-metadata",new Object[0]), pattern));
				}
        		dfWithFmtStr.put(pattern, fmt);
        	}
		}else{
			if (dfWithoutFmtStr == null){
				dfWithoutFmtStr = new DecimalFormat("0");
			}
			fmt = dfWithoutFmtStr;
		}
		
		int p = oldCtlPrecision;
		if (useFmtStr) {
			p = fmt.getMaximumFractionDigits();
		}
		if (showTailZero){
			return p;
		}
		return value.setScale(p, RoundingMode.HALF_UP).stripTrailingZeros().scale();
	}
	
	/**
	 * 是否显示零标识
	 */
	protected boolean isShowZeroBySystemParam() {
		// Returns true by default, and QtyColumnDesc overrides this per quantity property class.
		return true;
	}
}
