/*
 * Extends the operation message with a bill name, a bill number and a flag for whether the bill
 * key given to a constructor was null or empty. It declares its own dataEntityIndex, and its
 * overridden getter and setter use that field rather than the inherited one.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 用于存储操作执行后的错误与提示信息
 */
@SdkPublic
public class OperateResultInfo extends OperateInfo implements Serializable {

	private static final long serialVersionUID = -3981621830144590079L;


	/**
	 * Set only by the private helper below, which the constructors that take a bill key call.
	 */
	private boolean pkValueIsNullOrEmpty;

	/**
	 * 实体索引
	 */
	private int dataEntityIndex;

	/**
	 * 单据名称
	 */
	private String name;

	/**
	 * 单据编号
	 */
	private String number;

	/**
	 * The flag is not computed here and keeps its default false.
	 */
	public OperateResultInfo() {
	}

	public OperateResultInfo(Object pkValue) {
		// Passes empty strings as the entry and detail ids, so they are empty rather than null.
		this(pkValue, "", "");
	}

	public OperateResultInfo(Object pkValue, Object entryId) {
		super(pkValue, entryId, "");
		setPKValueIsNullOrEmptyValue(pkValue);
	}

	public OperateResultInfo(Object pkValue, Object entryId, Object detailId) {
		super(pkValue, entryId, detailId);
		setPKValueIsNullOrEmptyValue(pkValue);
	}

	@Override
	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	@Override
	public void setDataEntityIndex(int dataEntityIndex) {
		this.dataEntityIndex = dataEntityIndex;
	}

	/**
	 * 单据名称
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 单据编号
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isPkValueIsNullOrEmpty() {
		return pkValueIsNullOrEmpty;
	}

	private void setPKValueIsNullOrEmptyValue(Object value) {
		// Example: a null key or one whose toString is "" gives true, and the number 0 gives
		// false, since "0" has length 1.
		this.pkValueIsNullOrEmpty = value == null || value.toString().length() == 0;
	}

}
