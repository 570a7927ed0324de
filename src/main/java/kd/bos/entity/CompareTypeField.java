/*
 * Describes one comparison option with an id, a localized name, an implementing class name, a
 * need-input flag and an input type. Its getters are annotated as metadata properties, with the id
 * as the primary key. createCompareType copies these values into a new CompareType, derives the
 * number flag from the input type, and sets the input control type to -1.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.CompareInputType;
import kd.bos.entity.filter.CompareType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CompareTypeField implements Serializable {

	private static final long serialVersionUID = -3747595710768976565L;

	@SimplePropertyAttribute
	public CompareInputType getCompareInputType() {
		return compareInputType;
	}

	public void setCompareInputType(CompareInputType compareInputType) {
		this.compareInputType = compareInputType;
	}

	private CompareInputType compareInputType;

	/**
	 * Stored under the explicit property name "NeedInput".
	 */
	@SimplePropertyAttribute(name="NeedInput")
	public boolean isNeedInput() {
		return isNeedInput;
	}

	public void setNeedInput(boolean isNeedInput) {
		this.isNeedInput = isNeedInput;
	}

	private boolean isNeedInput;
	private String id; // 编码
	/**
	 * Marked as the primary key of this item when it is read or written as metadata.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CompareTypeField() {}

	/**
	 * Leaves isNeedInput false and compareInputType null, so createCompareType will mark the
	 * result as non-numeric.
	 */
	public CompareTypeField(final String id, final LocaleString name, final String className) {
		this.id = id;
		this.name = name;
		this.className = className;
	}

	private LocaleString name;

	/**
	 * 获取多语名称
	 */
	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	private String className;

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public CompareType createCompareType() {
		final CompareType compareType = new CompareType();
		compareType.setId(this.getId());
		compareType.setName(this.getName());
		compareType.setClassName(this.getClassName());
		compareType.setNeedInput(this.isNeedInput());
		// Only INTEGER sets number to true; a null or any other input type gives false.
		if(null != this.getCompareInputType() && CompareInputType.INTEGER.equals(this.getCompareInputType())) {
			compareType.setNumber(true);
		}else {
			compareType.setNumber(false);
		}
		// Every CompareType built here gets input control type -1, whatever this field holds.
		compareType.setInputCtlType(-1);
		return compareType;
	}

}
