package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * Compare state.
 * 
 */
@SdkPublic
public class CompareTypeDto implements Serializable {

	/**
	 * Keep this value fixed while the field layout stays compatible, or earlier serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6940519602408730925L;

	/*
	 * State identity.
	 */
	private String id;

	/*
	 * State name, for display.
	 */
	private LocaleString name;

	/*
	 * This mark is a flag of need or need not input value data.
	 */
	private boolean isNeedInput;

	/*
	 * Input value.
	 */
	private String value = "";

	/*
	 * Group mark which uses to group filter state.
	 */
	private int groupId;

	/*
	 * Input value control type.
	 */
	private int inputCtlType;

	/*
	 * Multiple options mark. Only for basedata.
	 */
	private boolean isMulti;

	/*
	 * Field compare mark. Only for basedata.
	 */
	private boolean isFieldCompare;

	/*
	 * Number mark.
	 */
	private boolean isNumber;

	/*
	 * 之间过滤类型
	 */
	private boolean isBetween;

	/*
	 * Visible mark.
	 */
	private boolean isVisible;

	/*
	 * 只允许选择
	 */
	private boolean onlySelect;

	/*
	 * 基础资料搜索
	 */
	private boolean isNeedSearch;

	public CompareTypeDto() {
		this.isNeedInput = true;
		this.isVisible = true;
	}

	/**
	 * isVisible is not set here, so it stays false unlike the no-argument form. A null value
	 * replaces the "" default. onlySelect and isNeedSearch stay false.
	 */
	public CompareTypeDto(String id, LocaleString name, boolean isNeedInput, String value, int groupId,
			int inputCtlType) {
		this.id = id;
		this.name = name;
		this.isNeedInput = isNeedInput;
		this.value = value;
		this.groupId = groupId;
		this.inputCtlType = inputCtlType;
	}

	/**
	 * isVisible, onlySelect and isNeedSearch stay false here. Call setVisible(true) if the type
	 * should show.
	 */
	public CompareTypeDto(String id, LocaleString name, boolean isNeedInput, 
			String value, int groupId, int inputCtlType, boolean isFieldCompare, boolean isMulti, boolean isNumber,
			boolean isBetween) {
		this.id = id;
		this.name = name;
		this.isNeedInput = isNeedInput;
		this.value = value;
		this.groupId = groupId;
		this.inputCtlType = inputCtlType;
		this.isFieldCompare = isFieldCompare;
		this.isMulti = isMulti;
		this.isNumber = isNumber;
		this.isBetween = isBetween;
	}

	/**
	 * Get mark of between
	 * 
	 * @return is between
	 */
	@SimplePropertyAttribute(name = "Between")
	public boolean isBetween() {
		// There is no equals or hashCode override, so unlike CompareType two DTOs with the same id
		// are distinct in sets and maps.
		return isBetween;
	}

	/**
	 * Set mark of between
	 * 
	 * @param isBetween
	 *            is between mark
	 */
	public void setBetween(boolean isBetween) {
		this.isBetween = isBetween;
	}

	/**
	 * Get number mark
	 * 
	 * @return is number
	 */
	@SimplePropertyAttribute(name = "Number")
	public boolean isNumber() {
		return isNumber;
	}

	/**
	 * Set number mark
	 * 
	 * @param isNumber
	 *            is number
	 */
	public void setNumber(boolean isNumber) {
		this.isNumber = isNumber;
	}

	/**
	 * Get field compare mark.
	 * 
	 * 
	 * @return Is field compare mark.
	 */
	@SimplePropertyAttribute(name = "FieldCompare")
	public boolean isFieldCompare() {
		return this.isFieldCompare;
	}

	/**
	 * Set field compare mark
	 * 
	 * 
	 * @param isFieldCompare
	 *            field compare mark.
	 */
	public void setFieldCompare(boolean isFieldCompare) {
		this.isFieldCompare = isFieldCompare;
	}

	/**
	 * Get mark of multi fields
	 * 
	 * @return is multi fields
	 */
	@SimplePropertyAttribute(name = "Multi")
	public boolean isMulti() {
		return isMulti;
	}

	/**
	 * Set mark of multi fields
	 * 
	 * @param isMulti
	 *            is multi fields
	 */
	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * Get input control type.
	 * 
	 * 
	 * @return the input control type.
	 */
	@SimplePropertyAttribute
	public int getInputCtlType() {
		return this.inputCtlType;
	}

	/**
	 * Set input control type.
	 * 
	 * 
	 * @param inputCtlType
	 *            The input control type.
	 */
	public void setInputCtlType(int inputCtlType) {
		this.inputCtlType = inputCtlType;
	}

	/**
	 * Get group mark.
	 * 
	 * 
	 * @return group mark.
	 */
	@SimplePropertyAttribute
	public int getGroupId() {
		return this.groupId;
	}

	/**
	 * Set group mark.
	 * 
	 * 
	 * @param groupid
	 *            group mark
	 */
	public void setGroupId(int groupid) {
		this.groupId = groupid;
	}

	/**
	 * Get state id
	 * 
	 * @return state id
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	/**
	 * Set state id.
	 * 
	 * @param id
	 *            The index data.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get state name,for display.
	 * 
	 * @return Name
	 */
	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	/**
	 * Set name
	 * 
	 * @param name
	 *            New name
	 */
	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * Get need input flag
	 * 
	 * @return need input flag
	 */
	@SimplePropertyAttribute(name = "NeedInput")
	@DefaultValueAttribute("true")
	public boolean isNeedInput() {
		return isNeedInput;
	}

	/**
	 * Set need input flag
	 * 
	 * @param isNeedInput
	 *            New state
	 */
	public void setNeedInput(boolean isNeedInput) {
		this.isNeedInput = isNeedInput;
	}

	/**
	 * Get input data string
	 * 
	 * @return input data string
	 */
	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	/**
	 * Set input data string
	 * 
	 * @param value
	 *            input data string
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Get visible mark
	 * 
	 * @return is visible or not
	 */
	@SimplePropertyAttribute(name = "Visible")
	@DefaultValueAttribute("true")
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Set visible mark
	 * 
	 * @param isVisible
	 *            is visible mark
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	/**
	 * Get 是否只允许选择
	 * 
	 * @return onlySelect
	 */
	@SimplePropertyAttribute(name = "OnlySelect")
	public boolean isOnlySelect() {
		return onlySelect;
	}

	/**
	 * Set 是否只允许选择
	 * 
	 * @param onlySelect
	 */
	public void setOnlySelect(boolean onlySelect) {
		this.onlySelect = onlySelect;
	}

	/**
	 * Get quick search mark
	 * 
	 * @return is quick search or not
	 */
	@SimplePropertyAttribute(name = "NeedSearch")
	public boolean isNeedSearch() {
		return isNeedSearch;
	}

	/**
	 * Set quick search mark
	 * 
	 * @param isNeedSearch 是否支持快速搜索
	 */
	public void setNeedSearch(boolean isNeedSearch) {
		this.isNeedSearch = isNeedSearch;
	}
	

}
