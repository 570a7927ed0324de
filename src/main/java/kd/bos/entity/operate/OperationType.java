/*
 * Describes one kind of operation as a metadata bean. It holds an id marked as primary key,
 * localized name and description, seq, a disable flag, the strings formServiceClass,
 * opServiceClass and webApiClass, and where the operation applies. Applicability is stored as
 * comma-separated text in modelType, appliedAppNumbers and appliedEntityNumber. getModelTypes,
 * getAppNumbers and getEntityNumbers each turn one of these into an ordered, de-duplicated set
 * through splitString on first call and then keep it. Stored properties are exposed through
 * getters marked with SimplePropertyAttribute; the derived sets, srcType and srcApp carry no such
 * mark.
 */
package kd.bos.entity.operate;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

public class OperationType {
	private long seq;

	private String id;

	private LocaleString name;

	private LocaleString desc;

	private boolean disable;

	private String settingFormId;

	private String modelType;

	private String formServiceClass;

	private String opServiceClass;

	private String webApiClass;

	private int appliedRange;

	private String appliedAppNumbers;

	private String appliedEntityNumber;

	/**
	 * Cache for getModelTypes; it stays null until the first call, then holds the split of
	 * modelType as it stood at that moment.
	 */
	private Set<String> modelTypes;

	/**
	 * Cache for getAppNumbers, filled on first call from appliedAppNumbers.
	 */
	private Set<String> appNumbers;

	/**
	 * Cache for getEntityNumbers, filled on first call from appliedEntityNumber.
	 */
	private Set<String> entityNumbers;

	private boolean formValidate;

	private OpDefinitionSource srcType;

	private String srcApp;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public LocaleString getDesc() {
		return desc;
	}

	public void setDesc(LocaleString desc) {
		this.desc = desc;
	}

	@SimplePropertyAttribute
	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "Disable")
	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	@SimplePropertyAttribute
	public String getSettingFormId() {
		return settingFormId;
	}

	public void setSettingFormId(String settingFormId) {
		this.settingFormId = settingFormId;
	}

	@SimplePropertyAttribute
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * The set is built only once, so a later setModelType leaves it unchanged; set modelType
	 * before the first read. For example, modelType "A,B,,A" gives [A, B]. Callers receive the
	 * cached set itself, so any change they make to it shows up on later calls.
	 */
	public Set<String> getModelTypes() {
		if (this.modelTypes == null) {
			this.modelTypes = new LinkedHashSet<>();
			this.modelTypes.addAll(splitString(this.modelType, ","));
		}
		return this.modelTypes;
	}

	@SimplePropertyAttribute
	public String getFormServiceClass() {
		return formServiceClass;
	}

	public void setFormServiceClass(String formServiceClass) {
		this.formServiceClass = formServiceClass;
	}

	@SimplePropertyAttribute
	public String getOpServiceClass() {
		return opServiceClass;
	}

	public void setOpServiceClass(String opServiceClass) {
		this.opServiceClass = opServiceClass;
	}

	@SimplePropertyAttribute
	public String getWebApiClass() {
		return webApiClass;
	}

	public void setWebApiClass(String webApiClass) {
		this.webApiClass = webApiClass;
	}

	@SimplePropertyAttribute
	public int getAppliedRange() {
		return appliedRange;
	}

	public void setAppliedRange(int appliedRange) {
		this.appliedRange = appliedRange;
	}

	@SimplePropertyAttribute
	public String getAppliedAppNumbers() {
		return appliedAppNumbers;
	}

	public void setAppliedAppNumbers(String appliedAppNumbers) {
		this.appliedAppNumbers = appliedAppNumbers;
	}

	/**
	 * Uses the same one-time build as getModelTypes, from appliedAppNumbers. A blank value gives
	 * an empty set, which is cached as well and is not rebuilt after setAppliedAppNumbers.
	 */
	public Set<String> getAppNumbers() {
		if (this.appNumbers == null) {
			this.appNumbers = new LinkedHashSet<>();
			this.appNumbers.addAll(splitString(this.appliedAppNumbers, ","));
		}
		return this.appNumbers;
	}

	@SimplePropertyAttribute
	public String getAppliedEntityNumber() {
		return appliedEntityNumber;
	}

	public void setAppliedEntityNumber(String appliedEntityNumber) {
		this.appliedEntityNumber = appliedEntityNumber;
	}

	/**
	 * Uses the same one-time build over appliedEntityNumber; setAppliedEntityNumber after the
	 * first call does not refresh the set.
	 */
	public Set<String> getEntityNumbers() {
		if (this.entityNumbers == null) {
			this.entityNumbers = new LinkedHashSet<>();
			this.entityNumbers.addAll(splitString(this.appliedEntityNumber, ","));
		}
		return this.entityNumbers;
	}

	/**
	 * Returns an empty set when target is blank. Otherwise it splits on separator, which
	 * String.split reads as a regular expression (a plain comma in every call here). It drops
	 * blank pieces and keeps first-seen order without repeats. Pieces are not trimmed, so "a, b"
	 * yields "a" and " b".
	 */
	private Set<String> splitString(String target, String separator) {
		Set<String> sets = new LinkedHashSet<>();
		if (StringUtils.isNotBlank(target)) {
			String[] object = target.split(separator);
			for (String item : object) {
				if (StringUtils.isNotBlank(item)) {
					sets.add(item);
				}
			}
		}
		return sets;
	}

	@SimplePropertyAttribute(name = "FormValidate")
	public boolean isFormValidate() {
		return formValidate;
	}

	public void setFormValidate(boolean formValidate) {
		this.formValidate = formValidate;
	}

	public OpDefinitionSource getSrcType() {
		return srcType;
	}

	public void setSrcType(OpDefinitionSource srcType) {
		this.srcType = srcType;
	}

	public String getSrcApp() {
		return srcApp;
	}

	public void setSrcApp(String srcApp) {
		this.srcApp = srcApp;
	}
}
