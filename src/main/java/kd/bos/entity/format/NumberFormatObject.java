/*
 * Holds the settings NumberFormat reads to build a DecimalFormat: separator characters, zero and
 * negative display, group layout, fraction-digit bounds and a grouping switch. It can be cloned
 * and compares by value, so a formatter can keep a copy and check later settings against it.
 */
package kd.bos.entity.format;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 数值格式对象
 */
@SdkPublic
public class NumberFormatObject implements Serializable, Cloneable {
	private static final long serialVersionUID = 2943363918027911528L;
	/**
	 * NumberFormat treats ' ' as keeping the default-locale decimal separator.
	 */
	private char decimalPoint = '.';// 小数点符号
	/**
	 * NumberFormat treats ' ' as keeping the default-locale separator, and 'b' as a space.
	 */
	private char numSeparator = ',';// 千分位分隔符
	/**
	 * NumberFormat checks it against "0"; when equal, values strictly between 0 and 1 lose their
	 * leading zero.
	 */
	private String zeroShow;// 0值的显示方式
	/**
	 * The text after the last comma gives the group size: "#,##0" groups by 3, and no comma turns
	 * grouping off.
	 */
	private String numGroupFormat;// 分组格式
	/**
	 * Written as "prefix,suffix", for example "(,)" to show negatives in parentheses.
	 */
	private String negativeFormat;// 负数格式
	/**
	 * Left out of equals and hashCode, so two objects that differ only here compare equal.
	 */
	private boolean showZero;// 是否显示0
	private int minimumFractionDigits = 2;// 不足的小数补0
	/**
	 * -1 means no separate maximum; NumberFormat then uses the minimum as the maximum.
	 */
	private int maximumFractionDigits = -1;
	/**
	 * When false, NumberFormat turns grouping off and ignores numGroupFormat.
	 */
	private boolean isGroupingUsed = true;// 是否启用分隔符
	
	public NumberFormatObject() {
	}

	/**
	 * Fraction digits keep their defaults of 2 and -1, showZero stays false and grouping is
	 * switched on.
	 */
	public NumberFormatObject(char decimalPoint, char numSeparator, String zeroShow, String numGroupFormat,
			String negativeFormat) {
		super();
		this.decimalPoint = decimalPoint;
		this.numSeparator = numSeparator;
		this.zeroShow = zeroShow;
		this.numGroupFormat = numGroupFormat;
		this.negativeFormat = negativeFormat;
		this.isGroupingUsed = true;
	}

	public char getDecimalPoint() {
		return decimalPoint;
	}

	public void setDecimalPoint(char decimalPoint) {
		this.decimalPoint = decimalPoint;
	}

	public char getNumSeparator() {
		return numSeparator;
	}

	public void setNumSeparator(char numSeparator) {
		this.numSeparator = numSeparator;
	}

	public String getZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(String zeroShow) {
		this.zeroShow = zeroShow;
	}

	public String getNumGroupFormat() {
		return numGroupFormat;
	}

	public void setNumGroupFormat(String numGroupFormat) {
		this.numGroupFormat = numGroupFormat;
	}

	public String getNegativeFormat() {
		return negativeFormat;
	}

	public void setNegativeFormat(String negativeFormat) {
		this.negativeFormat = negativeFormat;
	}

	public boolean isShowZero() {
		return showZero;
	}

	public void setShowZero(boolean showZero) {
		this.showZero = showZero;
	}

	public int getMinimumFractionDigits() {
		return minimumFractionDigits;
	}

	/**
	 * Returns this so setters chain, as in
	 * setMinimumFractionDigits(0).setMaximumFractionDigits(4).
	 */
	public NumberFormatObject setMinimumFractionDigits(int minimumFractionDigits) {
		this.minimumFractionDigits = minimumFractionDigits;
		return this;
	}

	public NumberFormatObject setMaximumFractionDigits(int maximumFractionDigits) {
		this.maximumFractionDigits = maximumFractionDigits;
		return this;
	}
	public int getMaximumFractionDigits() {
		return maximumFractionDigits;
	}

	public boolean isGroupingUsed() {
		return isGroupingUsed;
	}

	public void setGroupingUsed(boolean isGroupingUsed) {
		this.isGroupingUsed = isGroupingUsed;
	}

	@Override
	public int hashCode() {
		// Mixes the same eight fields that equals compares; 1231 and 1237 are the values
		// Boolean.hashCode gives for true and false.
		final int prime = 31;
		int result = 1;
		result = prime * result + decimalPoint;
		result = prime * result + (isGroupingUsed ? 1231 : 1237);
		result = prime * result + maximumFractionDigits;
		result = prime * result + minimumFractionDigits;
		result = prime * result + ((negativeFormat == null) ? 0 : negativeFormat.hashCode());
		result = prime * result + ((numGroupFormat == null) ? 0 : numGroupFormat.hashCode());
		result = prime * result + numSeparator;
		result = prime * result + ((zeroShow == null) ? 0 : zeroShow.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// NumberFormatObject.
		if (getClass() != obj.getClass())
			return false;
		NumberFormatObject other = (NumberFormatObject) obj;
		if (decimalPoint != other.decimalPoint)
			return false;
		if (isGroupingUsed != other.isGroupingUsed)
			return false;
		if (maximumFractionDigits != other.maximumFractionDigits)
			return false;
		if (minimumFractionDigits != other.minimumFractionDigits)
			return false;
		if (negativeFormat == null) {
			if (other.negativeFormat != null)
				return false;
		} else if (!negativeFormat.equals(other.negativeFormat))
			return false;
		if (numGroupFormat == null) {
			if (other.numGroupFormat != null)
				return false;
		} else if (!numGroupFormat.equals(other.numGroupFormat))
			return false;
		if (numSeparator != other.numSeparator)
			return false;
		if (zeroShow == null) {
			if (other.zeroShow != null)
				return false;
		} else if (!zeroShow.equals(other.zeroShow))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies every field one by one; the fields are primitives or immutable
		// strings, so nothing in the copy is shared state that can change.
		return super.clone();
	}
}
