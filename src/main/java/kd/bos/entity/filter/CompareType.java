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
public class CompareType implements Serializable, Cloneable {

	/**
	 * Keep this value fixed while the field layout stays compatible, or earlier serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5621887636634043879L;

	/*
	 * State identity.
	 */
	private String id;

	/*
	 * State name, for display.
	 */
	private LocaleString name;

	/*
	 * SQL operation. such as '=? ,IN , NOT IN ,IS NULL, IS NOT NULL' and so on.
	 */
	private String operate;

	/*
	 * This mark is a flag of need or need not input value data.
	 */
	private boolean needInput;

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
	 * Full name of the input control class.
	 */
	private String className;

	/*
	 * Multiple options mark. Only for basedata.
	 */
	private boolean multi;

	/*
	 * Field compare mark. Only for basedata.
	 */
	private boolean fieldCompare;

	/*
	 * Number mark.
	 */
	private boolean number;

	/*
	 * 之间过滤类型
	 */
	private boolean between;

	/*
	 * Visible mark.
	 */
	private boolean isVisible;

	/**
	 * Initialize an instance.
	 */
	public CompareType() {
		// These defaults match the @DefaultValueAttribute("true") on isNeedInput and isVisible.
		// Every other flag starts false.
		this.needInput = true; // 默认需要录入值
		this.isVisible = true;// 默认可见
	}

	/**
	 * 拷贝
	 * 
	 * @param compareType
	 */
	public CompareType(CompareType compareType) {
		// 初始化普通字段
		this.id = compareType.getId();
		// name is shared by reference with the source. multi, number and between are not copied,
		// so they stay false in the new instance.
		this.name = compareType.getName();
		this.operate = compareType.getOperate();
		this.needInput = compareType.isNeedInput();
		this.value = compareType.getValue();
		this.groupId = compareType.getGroupId();
		this.inputCtlType = compareType.getInputCtlType();
		this.className = compareType.getClassName();
		this.fieldCompare = compareType.isFieldCompare();
		this.isVisible = compareType.isVisible();
	}

	/**
	 * Get mark of between
	 * 
	 * @return is between
	 */
	@SimplePropertyAttribute(name = "Between")
	public boolean isBetween() {
		return between;
	}

	/**
	 * Set mark of between
	 * 
	 * @param isBetween
	 *            is between mark
	 */
	public void setBetween(boolean isBetween) {
		this.between = isBetween;
	}

	/**
	 * Get number mark
	 * 
	 * @return is number
	 */
	@SimplePropertyAttribute(name = "Number")
	public boolean isNumber() {
		return number;
	}

	/**
	 * Set number mark
	 * 
	 * @param isNumber
	 *            is number
	 */
	public void setNumber(boolean isNumber) {
		this.number = isNumber;
	}

	/**
	 * Get field compare mark.
	 * 
	 * 
	 * @return Is field compare mark.
	 */
	@SimplePropertyAttribute(name = "FieldCompare")
	public boolean isFieldCompare() {
		return this.fieldCompare;
	}

	/**
	 * Set field compare mark
	 * 
	 * 
	 * @param isFieldCompare
	 *            field compare mark.
	 */
	public void setFieldCompare(boolean isFieldCompare) {
		this.fieldCompare = isFieldCompare;
	}

	/**
	 * Get mark of multi fields
	 * 
	 * @return is multi fields
	 */
	@SimplePropertyAttribute(name = "Multi")
	public boolean isMulti() {
		return multi;
	}

	/**
	 * Set mark of multi fields
	 * 
	 * @param isMulti
	 *            is multi fields
	 */
	public void setMulti(boolean isMulti) {
		this.multi = isMulti;
	}

	/**
	 * Get the input control class name.
	 * 
	 * 
	 * @return the input control class name.
	 */
	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	/**
	 * Set the input control class name.
	 * 
	 * 
	 * @param className
	 *            the input control class name.
	 */
	public void setClassName(String className) {
		this.className = className;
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
	 * Get operation str
	 * 
	 * @return operation str
	 */
	@SimplePropertyAttribute
	public String getOperate() {
		return operate;
	}

	/**
	 * Set operation str
	 * 
	 * @param operate
	 *            New operation str
	 */
	public void setOperate(String operate) {
		this.operate = operate;
	}

	/**
	 * Get need input flag
	 * 
	 * @return need input flag
	 */
	@SimplePropertyAttribute(name = "NeedInput")
	@DefaultValueAttribute("true")
	public boolean isNeedInput() {
		return needInput;
	}

	/**
	 * Set need input flag
	 * 
	 * @param isNeedInput
	 *            New state
	 */
	public void setNeedInput(boolean isNeedInput) {
		this.needInput = isNeedInput;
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
	 * Overload equality function
	 * 
	 * @param obj
	 *            Contrast object
	 * @return true-Equal;false-Not equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CompareType) {
			CompareType state = (CompareType) obj;
			// Equality is by id only, so two types with different names or values but the same id
			// are equal. A null id on the argument throws NullPointerException.
			return state.id.equals(this.id);
		}
		// Anything that is not a CompareType falls back to identity comparison.
		return super.equals(obj);
	}

	/**
	 * Return a hash code of this object
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		// Matches equals by hashing id alone. This throws NullPointerException while id is null,
		// so set the id before putting instances in hash collections.
		return this.id.hashCode();
	}

	/**
	 * Clone an object
	 * 
	 * @return New instance
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Shallow copy. Strings are immutable, but the name LocaleString stays shared with the
		// source.
		return super.clone();
	}

	/**
	 * 创建常量过滤条件
	 *
	 *
	 * @param id
	 *            比较类型标识
	 * @param name
	 *            显示名称
	 * @param className
	 *            常量类名
	 * @param isNeedInput
	 *            是否需要录入值
	 * @param compareInputType
	 *            输入值类型
	 *
	 */
	public static CompareType createContant(String id, LocaleString name, String className, boolean isNeedInput,
			CompareInputType compareInputType) {
		CompareType compareType = new CompareType();
		compareType.setId(id);
		compareType.setName(name);
		compareType.setClassName(className);
		// Constant conditions always get -1 here instead of the field default 0.
		compareType.setInputCtlType(-1);
		compareType.setNeedInput(isNeedInput);
		// Only INTEGER sets the number mark. A null compareInputType yields false.
		compareType.setNumber(CompareInputType.INTEGER == compareInputType);
		return compareType;
	}
}
