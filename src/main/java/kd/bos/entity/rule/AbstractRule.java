/*
 * Base for form rules. It holds a precondition expression, the action configurations to run when
 * the precondition is true and when it is false, an order number, a source, an enabled flag and
 * descriptions, and leaves execute to subclasses. The id is made on first read if blank, and
 * equality compares ids and the action ids of both action lists. The set of fields a rule depends
 * on is built once on first request, either from an explicit comma-separated key string or from
 * the variables in the precondition. After that it is not rebuilt.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.formula.FormulaEngine;

public abstract class AbstractRule {
	
	private String source;
	private String id;
	private int ret;
	private int seq;
	private String preCondition;
	private LocaleString preDescription = new LocaleString();
	private String description;
	/**
	 * 开关
	 */
	private boolean enabled;
	private List<Map<String, Object>> trueActions = new ArrayList<>();
	private List<Map<String, Object>> falseActions = new ArrayList<>();
	// 依赖字段key的集合
	private String depFldKeys;	
	/**
	 * Cache filled by getDepFldSet on first call and kept from then on.
	 */
	private Set<String> depFldSet;
	
	/**
	 * 主键，为空时自动生成
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		// A blank id is replaced by a generated one and stored, so later calls return that same
		// id.
		if(StringUtils.isBlank(id)) {
			this.id = DB.genStringId("");
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}	
	
	@SimplePropertyAttribute(name="Enabled")
	@DefaultValueAttribute("true")
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 规则来源实体或单据头上的某个对话框
	 */
	@SimplePropertyAttribute
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * 规则执行顺序
	 */
	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * 与后台服务交互的返回结果处理选项
	 */
	@Deprecated
	@SimplePropertyAttribute
	public int getRET() {
		return ret;
	}
	/** @deprecated */
	@Deprecated
	public void setRET(int raiseEventType) {
		this.ret = raiseEventType;
	}

	/**
	 * 前置条件
	 */
	@SimplePropertyAttribute
	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}
	
	/**
	 * @return 获取依赖字段KEY串
	 */
	@SimplePropertyAttribute
	public String getDepFldKeys() {
		return depFldKeys;
	}
	
	/**
	 * @param depFldKeys 依赖字段KEY串
	 */
	public void setDepFldKeys(String depFldKeys) {
		this.depFldKeys = depFldKeys;
	}	
	
	/**
	 * @return 获取依赖字段集合
	 */
	public Set<String> getDepFldSet() {
		// Built only once. Later changes to depFldKeys or the precondition do not change a set
		// that has already been returned.
		if(depFldSet == null) {
			depFldSet = new HashSet<String>();
			String[] keys = null;
			if(StringUtils.isBlank(depFldKeys)) {
				// No explicit keys, so the variables used in the precondition formula become the
				// dependencies.
				keys = FormulaEngine.extractVariables(preCondition); 
			} else {
				keys = depFldKeys.split(",");
			}
			for(String key : keys) {
				if(StringUtils.isNotBlank(key)) {
					// Only the part before the first dot is kept, so "entry.qty,price" yields the
					// set {entry, price}.
					depFldSet.add(key.split("\\.")[0]);
				}				
			}			
		}
		return depFldSet;
	}	

	/**
	 * 前置条件正确时执行的动作
	 */
	@SimplePropertyAttribute
	public List<Map<String, Object>> getTrueActions() {
		return trueActions;
	}

	public void setTrueActions(List<Map<String, Object>> actions) {
		this.trueActions = actions;
	}

	/**
	 * 前置条件不正确时执行的动作
	 */
	@SimplePropertyAttribute
	public List<Map<String, Object>> getFalseActions() {
		return falseActions;
	}

	public void setFalseActions(List<Map<String, Object>> actions) {
		this.falseActions = actions;
	}

	public abstract void execute(RuleExecuteContext executeContext);
	
	@SimplePropertyAttribute
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Deprecated
	public String getPreDescription() {
		// Empty string, not null, when the localized text has no value for the current language.
		String description = preDescription.toString();
		return description == null ? "" : description;
	}
	
	public void setPreDescription(String preDescription) {
		this.preDescription = new LocaleString(preDescription);
	}
	
	@SimplePropertyAttribute(name="PreDescription")
	public LocaleString getLocalPreDescription() {
		return preDescription;
	}
	
	public void setLocalPreDescription(LocaleString localPreDescription) {
		this.preDescription = localPreDescription;
	}

	@Override
	public String toString() {
		return description;
	}
	
	/**
	 * Two rules are equal when their ids match and both action lists match by actionId. Comparing
	 * ids through getId may generate and store an id on either object.
	 */
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof AbstractRule)) {
			return false;
		}
		AbstractRule other = (AbstractRule)obj;
		
		if(!StringUtils.equals(this.getId(), other.getId())) {
			return false;
		}
		
		return actionEquals(this.getTrueActions(),other.getTrueActions())
				&& actionEquals(this.getFalseActions(),other.getFalseActions());
	} 
	
	/**
	 * The lists must have the same size, and every actionId in the second list must appear among
	 * the actionIds of the first. Order is ignored, so [a, b] and [b, a] match.
	 */
	private boolean actionEquals(List<Map<String, Object>> actions1,List<Map<String, Object>> actions2) {
		
		if(actions1.size() != actions2.size()) {
			return false;
		}
		Set<String> actionIds = new HashSet<>(32);
		
		for(Map<String, Object> action: actions1) {
			String actionId = (String)action.get("actionId");
			actionIds.add(actionId);
		}
		
		for(Map<String, Object> action: actions2) {
			String actionId = (String)action.get("actionId");
			if(!actionIds.contains(actionId)) {
				return false;
			}
		}
		return true;
	}
}
