/*
 * Serializable triple of a field name, a CompareTypeEnum comparison and an arbitrary value, built
 * only through the full constructor. Any of the three may still be null, because the constructor
 * and setters store what they get without checks. Getter annotations expose FieldName and
 * CompareTypeId as simple properties and the value as a complex one.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * The value class of CompareType.
 * 
 */
@SdkPublic
public class CompareTypeValue implements Serializable, Cloneable {

	private static final long serialVersionUID = -7417606230415559728L;
	// Field name.
	private String fieldName;
	// Compare type.
	private CompareTypeEnum compareTypeId;
	// Value.
	private Object value;

	public CompareTypeValue(String fieldName, CompareTypeEnum compareTypeId, Object value) {
		this.fieldName = fieldName;
		this.compareTypeId = compareTypeId;
		this.value = value;
	}

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(name = "CompareTypeId")
	public CompareTypeEnum getCompareTypeId() {
		return compareTypeId;
	}

	public void setCompareTypeId(CompareTypeEnum compareTypeId) {
		this.compareTypeId = compareTypeId;
	}

	/**
	 * The value is typed Object, so it is marked complex rather than simple.
	 */
	@ComplexPropertyAttribute
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
