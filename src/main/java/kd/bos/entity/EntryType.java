/*
 * Describes an entry type and adds entry settings stored as simple metadata attributes: key field,
 * quick add, key entry, must-input flag and condition, and ref-parent flag. endInit adds a stored
 * "seq" property to the sort properties. getEntryNotMustInputRules turns the must-input condition
 * JSON into a rule that clears front-end validation when the condition fails.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IEntryType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class EntryType extends EntityType implements IEntryType{
	private static final long serialVersionUID = 6078163423898569206L;
	private String keyField;
	private boolean quickAdd;
	private boolean keyEntry;
	private boolean mustIuput;
	/**
	 * JSON text that is read as a map with the keys "Id", "RuleDescription" and "RuleCondition".
	 */
	private String mustInputCondition;
	private boolean refParentProperty;

	@KSMethod
	@SimplePropertyAttribute
	public String getKeyField() {
		return keyField;
	}

	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}

	@KSMethod
	@SimplePropertyAttribute
	public boolean isQuickAdd() {
		return quickAdd;
	}

	public void setQuickAdd(boolean quickAdd) {
		this.quickAdd = quickAdd;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "KeyEntry")
	public boolean isKeyEntry() {
		return keyEntry;
	}

	public void setKeyEntry(boolean keyEntry) {
		this.keyEntry = keyEntry;
	}

	@SimplePropertyAttribute(name = "MustIuput")
	public boolean isMustIuput() {
		return mustIuput;
	}

	public void setMustIuput(boolean mustIuput) {
		this.mustIuput = mustIuput;
	}

	@SimplePropertyAttribute(name = "MustInputCondition")
	public String getMustInputCondition() {
		return mustInputCondition;
	}

	public void setMustInputCondition(String mustInputCondition) {
		this.mustInputCondition = mustInputCondition;
	}

	@Override
	public synchronized void endInit() {
		super.endInit();
		
		// Looked up by exact name "seq". A missing seq, or one with a blank alias, is not added to
		// the sort properties.
		ISimpleProperty prop = (ISimpleProperty)this.getProperties().get("seq");
		if(prop == null || StringUtils.isBlank(prop.getAlias())){
			return ;
		}
		
		this.getSortProperties().add(prop);
	}

	public boolean isRefParentProperty() {
		return refParentProperty;
	}

	public void setRefParentProperty(boolean refParentProperty) {
		this.refParentProperty = refParentProperty;
	}

	public IDataEntityProperty getSeqProperty() {
		return this.getProperty("seq");
	}

	/**
	 * Returns a one-rule list only when the must-input flag is set and the condition parses to a
	 * non-empty map; otherwise it returns a new empty list.
	 */
	public List<AbstractRule> getEntryNotMustInputRules(String source){
		List<AbstractRule> rules = new ArrayList<AbstractRule>(1);
		String mustInputCondition = this.getMustInputCondition();
		Map<String, Object> mustConditionMap = new HashMap<String, Object>(1);
		if(!StringUtils.isBlank(mustInputCondition)) {
			// A blank condition leaves the empty map, which leads to the empty result.
			mustConditionMap = (Map) SerializationUtils.fromJsonString(mustInputCondition, Map.class);

		}
		if(this.isMustIuput() && !CollectionUtils.isEmpty(mustConditionMap)) {
			// The values are cast to String, so a non-string value in the JSON throws
			// ClassCastException.
			String id = (String) mustConditionMap.get("Id");
			String description = (String) mustConditionMap.get("RuleDescription");
			String condition = (String) mustConditionMap.get("RuleCondition");

			AbstractRule rule = new BR();
			rule.setId(id);
			rule.setSource(source);
			rule.setDescription(description);
			rule.setPreCondition(condition);
			// Return code 255 is set on the rule and, as the string "255", on its false action.
			rule.setRET(255);
			rule.setEnabled(true);

			// The rule's dependency set object itself is placed into the action map.
			Set<String> depFldSet = rule.getDepFldSet();

			List<Map<String, Object>> falseActions = new ArrayList<Map<String, Object>>(1);
			Map<String, Object> falseAction = new LinkedHashMap<String, Object>(6);
			falseAction.put("ret", "255");
			// controlKey is this entry's name, so the clearing action targets this entry.
			falseAction.put("controlKey", this.getName());
			falseAction.put("dependencyFields", depFldSet);
			// A new id is generated on every call, so repeated calls produce actions with
			// different ids.
			falseAction.put("actionId", Uuid16.create().toString());
			falseAction.put("class", "kd.bos.entity.rule.ClearFormValidationAction");
			falseAction.put("description", ResManager.loadKDString("单据体必录条件控制不必录，清除前端校验信息",
							"EntryType_0", "bos-entity-metadata", new Object[0]));

			falseActions.add(falseAction);
			rule.setFalseActions(falseActions);
			rules.add(rule);
			return rules;
		}else{
			return new ArrayList<AbstractRule>();
		}
	}
	
}
