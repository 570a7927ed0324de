/*
 * Describes one formatted field: its property, its name, the name and key of the control that
 * displays it, and a precision after formatting. Only scale and controlFieldKey can change after
 * construction.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * 格式化字段。
 */
@SdkPublic
public class FmtField {
	protected String fieldName;
	protected String controlFieldName;
	protected String controlFieldKey;
	private IDataEntityProperty fieldProp;
	/**
	 * Stays -1 until setScale is called.
	 */
	private int scale = -1;// 格式化后字段精度

	/**
	 * 格式化后字段精度
	 */
	@SimplePropertyAttribute
	public int getScale() {
		return scale;
	}

	/**
	 * 设置格式化后字段精度
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getControlFieldName() {
		return controlFieldName;
	}

	/**
	 * 控件字段key
	 */
	public String getControlFieldKey() {
		return controlFieldKey;
	}

	public void setControlFieldKey(String controlFieldKey) {
		this.controlFieldKey = controlFieldKey;
	}

	/**
	 * 字段属性对象
	 */
	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	/**
	 * Leaves controlFieldKey null and scale at -1.
	 */
	public FmtField(IDataEntityProperty fieldProp, String fieldName, String controlFieldName) {
		super();
		this.fieldName = fieldName;
		this.controlFieldName = controlFieldName;
		this.fieldProp = fieldProp;
	}

}
