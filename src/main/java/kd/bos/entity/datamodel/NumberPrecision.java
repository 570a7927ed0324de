/*
 * Holds a decimal result together with how it should be shown: precision, trailing-zero stripping,
 * grouping separators and an optional currency sign. Values come from the constructors, the
 * setters, or initFromMap reading a map, and addResult can accumulate several values into the
 * result. toString, which getFmtString returns, formats the result with a DecimalFormat built from
 * these settings and returns null when there is no result.
 */
package kd.bos.entity.datamodel;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * <p>描述小数字段精度的相关信息</p>
 *
 */
@SdkPublic
public class NumberPrecision implements Serializable{

	private static final long serialVersionUID = 7350402724212283535L;

	private int precision;//精度 如果为-1 则不处理 精确到整数为0，
	
	private boolean stripTrailingZeros;//去除小数点后面为零的数

	/**
	 * Transient, so it is not serialized and is null after deserialization; toString does not use
	 * it.
	 */
	private transient FormatObject formatObject;


	public boolean isStripTrailingZeros() {
		return stripTrailingZeros;
	}

	@SimplePropertyAttribute(name="StripTrailingZeros")
	public void setStripTrailingZeros(boolean stripTrailingZeros) {
		this.stripTrailingZeros = stripTrailingZeros;
	}

	@SimplePropertyAttribute
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@SimplePropertyAttribute
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@SimplePropertyAttribute(name="ShowSign")
	public boolean isShowSign() {
		return isShowSign;
	}

	public void setShowSign(boolean isShowSign) {
		this.isShowSign = isShowSign;
	}

	@SimplePropertyAttribute(name="GroupingUsed")
	@DefaultValueAttribute("true")
	public boolean isGroupingUsed() {
		return isGroupingUsed;
	}

	public void setGroupingUsed(boolean isGroupingUsed) {
		this.isGroupingUsed = isGroupingUsed;
	}
	
	String sign;//格式化样式 如CNY
	
	boolean isShowSign; //是否显示标识货币符号
	
	boolean isGroupingUsed = true; //是否显示千分位分隔符,默认true
	
	BigDecimal result = null;//格式化完成进行运算的结果

	@SimplePropertyAttribute
	public BigDecimal getResult() {
		return result;
	}

	public void setResult(BigDecimal result) {
		this.result = result;
	}
	
	/**
	 * Null input is ignored, the first non-null value is taken as is, and later values are added
	 * to it. For example, null, then 2, then 3.5 leaves 5.5.
	 */
	public void addResult(BigDecimal result){
		if(result == null){
			return;
		}else if(this.result == null && result != null){
			this.result = result;
		}else{
			this.result = this.result.add(result);
		}
	}
	
	public FormatObject getFormatObject() {
		return formatObject;
	}

	public void setFormatObject(FormatObject formatObject) {
		this.formatObject = formatObject;
	}

	/**
	 * Rounds half up to scale decimals, so 2.345 at scale 2 gives 2.35; a negative scale returns v
	 * unchanged.
	 */
	private BigDecimal halfUp(BigDecimal v, int scale) {
		if (scale < 0) {
			return v;
		}
		return v.setScale(scale, BigDecimal.ROUND_HALF_UP);

	}
	
	public NumberPrecision() {}
	
	public NumberPrecision(BigDecimal result){
		this.result=result;
	}

	public NumberPrecision(FormatObject formatObject){
		this.formatObject=formatObject;
	}
	
	public NumberPrecision(int precision, String sign, boolean isShowSign, BigDecimal result) {
		this.precision = precision;
		this.sign = sign;
		this.isShowSign = isShowSign;
		this.result = result;
	}


	public NumberPrecision(int precision, String sign, boolean isShowSign, BigDecimal result, FormatObject formatObject) {
		this.precision = precision;
		this.sign = sign;
		this.isShowSign = isShowSign;
		this.result = result;
		this.formatObject = formatObject;
	}

	public String getFmtString() {
		return toString();
	}
	
	@Override
	public String toString() {
		if(result == null){
			return null;
		}
		// Without stripping, the maximum fraction digits follow the scale of the value, so no
		// further digits are cut.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setGroupingUsed(isGroupingUsed);
		BigDecimal newResult;
		// Stripping shows exactly the digits that remain, so 1.2500 becomes 1.25 with two fraction
		// digits, and raising the minimum also raises a lower maximum, so long fractions are not
		// cut. For a whole number such as 100 the scale becomes negative and the minimum is
		// clamped to 0, which prints "100".
		if (isStripTrailingZeros()) {
			newResult = result.stripTrailingZeros();
			decimalFormat.setMinimumFractionDigits(newResult.scale());
		} else {
			// The value is rounded to precision and shown with exactly that many digits, so
			// precision 2 turns 1234.5 into 1,234.50 with grouping on in a comma-grouping locale.
			// With a negative precision the value keeps its scale, the minimum is clamped to 0 and
			// the maximum equals that scale.
			newResult = halfUp(result, precision);
			decimalFormat.setMinimumFractionDigits(precision);
			decimalFormat.setMaximumFractionDigits(Math.max(newResult.scale(), 0));
		}
		
		// When the sign is shown, it comes before the number, separated by one space, as in "CNY
		// 1,234.50".
		if(!isShowSign){
			return decimalFormat.format(newResult);
		}else{
			return String.format("%s %s", sign,decimalFormat.format(newResult));
		}
	}

	/**
	 * Only keys that are present with non-null values overwrite fields, so absent keys keep the
	 * current settings. isShowSign, stripTrailingZeros and isGroupingUsed must be Boolean and
	 * precision must be Integer, or the cast throws ClassCastException. result is parsed from its
	 * string form, so both numbers and numeric strings work.
	 */
	public void initFromMap(Map<String, Object> map) {
		Object isShowSign = map.get("isShowSign");
		if (isShowSign!=null){
			this.setShowSign((Boolean) isShowSign);
		}
		Object sign = map.get("sign");
		if (sign!=null){
			this.setSign(sign.toString());
		}
		// The nested map is converted with Jackson into currency, number, date and time format
		// objects; a missing sub-key gives null for that part.
		Map<String,Object> formatObject = (Map<String, Object>) map.get("formatObject");
		if (formatObject!=null){
			ObjectMapper objectMapper = new ObjectMapper();
			this.setFormatObject(new FormatObject(
					objectMapper.convertValue(formatObject.get("currencyFormat"),CurrencyFormatObject.class),
					objectMapper.convertValue(formatObject.get("numberFormat"),NumberFormatObject.class),
					objectMapper.convertValue(formatObject.get("dateFormat"),DateFormatObject.class),
					objectMapper.convertValue(formatObject.get("timeFormat"),TimeFormatObject.class)));
		}
		Object result = map.get("result");
		if (result!=null){
			this.setResult(new BigDecimal(result.toString()));
		}
		Object precision = map.get("precision");
		if (precision!=null){
			this.setPrecision((Integer)precision);
		}
		Object stripTrailingZeros = map.get("stripTrailingZeros");
		if (stripTrailingZeros!=null){
			this.setStripTrailingZeros((Boolean)stripTrailingZeros);
		}
		Object isGroupingUsed = map.get("isGroupingUsed");
		if (isGroupingUsed!=null){
			this.setGroupingUsed((Boolean)isGroupingUsed);
		}
	}
}
