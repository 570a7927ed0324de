/*
 * Carries the outcome of moving several entry rows together: the entry property, the moved row
 * indexes, the target index, the full index array and a row count, all fixed at construction.
 * getVarMap exposes the entry name under the same key as @ResolveKey. ModelEventProxy passes this
 * event as the condition when it decides whether a listener's afterTogetherMoveEntryRow may run.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@ResolveKey("entryProp.name")
@SdkPublic
public class AfterTogetherMoveEntryRowEventArgs implements IConditionEvent {
	
	private EntryProp property;
	private int[] formIndexs;
	private int[] allFormIndexs;
	private int toIndex;
	private int rowCount;
	
	/**
	 * The argument order is not the field order: the target index comes before the full index
	 * array, and the row count comes last.
	 */
	public AfterTogetherMoveEntryRowEventArgs(EntryProp property, int[] formIndexs, int toIndex,int[] allFormIndexs,int rowCount) {
		this.property = property;
		this.formIndexs = formIndexs;
		this.toIndex = toIndex;
		this.allFormIndexs =allFormIndexs;
		this.rowCount = rowCount;
	}

	@KSMethod
	public EntryProp getEntryProp(){
		return this.property;
	}
	
	@KSMethod
	public int[] getFormIndexs() {
		return  formIndexs;
	}
	
	@KSMethod
	public int getToIndex() {
		return  toIndex;
	}
	
	@KSMethod
	public int[] getAllFormIndexs() {
		return  allFormIndexs;
	}
	
	@KSMethod
	public int getRowCount() {
		return  rowCount;
	}

	@SdkInternal
	@Override
	public Map<String, Object> getVarMap() {
		// Reads the name through getEntryProp, so a null entry property makes this throw. The
		// single key lets a plugin manager enable or disable listeners for one entry only.
		Map<String,Object> varMap = new HashMap<String, Object>();
		varMap.put("entryProp.name", this.getEntryProp().getName());
		return varMap;
	}
}
