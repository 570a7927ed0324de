/*
 * Describes a pending move of several entry rows to one target index and carries a cancel flag
 * that listeners can set. Its var map offers the entry name under the @ResolveKey key.
 * ModelEventProxy uses that as the condition when it checks whether beforeTogetherMoveEntryRow may
 * run for a listener.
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

/**
 * 分录行一起移动动作交互事件类<br>
 * 
 */
@KSObject
@ResolveKey("entryProp.name")
@SdkPublic
public class BeforeTogetherMoveEntryRowEventArgs implements IConditionEvent {
	
	/**
	 * 分录实体的元数据对象
	 */
	private EntryProp	entryProp;

	private int[] formIndexs;

	private int toIndex;
	
	/**
	 * Starts false. Each listener in turn receives this same object, so a later listener can clear
	 * a cancel set by an earlier one.
	 */
	private boolean cancel = false;

	/**
	 * 初始化构造函数
	 * 
	 * @param entryProp 分录实体的元数据对象
	 */
	public BeforeTogetherMoveEntryRowEventArgs(EntryProp entryProp,int[] formIndexs,int toIndex) {
		this.entryProp = entryProp;
		this.formIndexs = formIndexs;
		this.toIndex = toIndex;
	}

	/**
	 * 获取分录实体的元数据对象
	 * 
	 * @return 分录实体的元数据对象
	 */
	@KSMethod
	public EntryProp getEntryProp() {
		return entryProp;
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
	@SdkInternal
	public boolean isCancel(){
		return this.cancel;
	}

	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@Override
	public Map<String, Object> getVarMap() {
		// A null entry property makes this throw when the name is read.
		Map<String,Object> varMap = new HashMap<String, Object>();
		varMap.put("entryProp.name", this.getEntryProp().getName());
		return varMap;
	}

}
