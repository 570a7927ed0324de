/*
 * Holds the control settings of one field under a bill type: default value, visibility, lock state
 * and must-input. Visibility and lock are bit masks with one bit per status name, taken from
 * static tables. setLockInStr builds the lock mask from a comma-separated status list, and isLock
 * and isVisible test one status's bit. Equality and hashing use fieldKey only.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BillTypeControlInfo implements Serializable {

	private int mustInputType;

	public int getMustInputType() {
		return mustInputType;
	}

	public void setMustInputType(int mustInputType) {
		this.mustInputType = mustInputType;
	}


	public int getDefValueType() {
		return defValueType;
	}

	public void setDefValueType(int defValueType) {
		this.defValueType = defValueType;
	}
	
	private int defValueType;

	/**
	 * Bit per status: new 0x01, edit 0x02, view 0x04, init 0x08, submit 0x10, audit 0x20; the lock
	 * table has no "init", so bit 0x08 is never tested for locking.
	 */
	private static Map<String,Integer> mapVis=new HashMap<String,Integer>(6);  
	private static Map<String,Integer> mapLock=new HashMap<String,Integer>(5); 
	static {
		mapVis.put("new", 0x01);	mapVis.put("edit", 0x02);	mapVis.put("view", 0x04);
		mapVis.put("init", 0x08);	mapVis.put("submit", 0x10);
		mapVis.put("audit", 0x20);	
		
		mapLock.put("new", 0x01);	mapLock.put("edit", 0x02);	mapLock.put("view", 0x04);
		mapLock.put("submit", 0x10); mapLock.put("audit", 0x20);	
	}
	private static final long serialVersionUID = -2940366191236944560L;
	private String fieldKey;
	public String getFieldKey() {
		return fieldKey;
	}



	public String getFieldName() {
		return fieldName;
	}



	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}



	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
private String defValue;
private int visible;
private int lock;
private boolean mustInput;
private String fieldName;
private String fieldType;
private String fieldId;



public String getDefValue() {
	return defValue;
}
public void setDefValue(String defValue) {
	this.defValue = defValue;
}
public int getVisible() {
	return visible;
}
public void setVisible(int visible) {
	this.visible = visible;
}


public int getLock() {
	return lock;
}
public void setLock(int lock) {
	this.lock = lock;
}
/**
 * For example "new,audit" gives 0x01|0x20 = 0x21, and a blank string gives 0. Names are not
 * trimmed, so "new, audit" looks up " audit"; any name missing from the table makes get return
 * null, and unboxing it throws NullPointerException.
 */
public void setLockInStr(String strLock) {
	if(StringUtils.isBlank(strLock))
	{
		this.lock=0;
		return;
	}
	String[] vs=strLock.split(",");
	int ret=0;
	for(String v:vs) {
		ret|=mapLock.get(v);
	}
	this.lock=ret;
	
}
public boolean isMustInput() {
	return mustInput;
}
public void setMustInput(boolean mustInput) {
	this.mustInput = mustInput;
}
public String getFieldType() {
	return fieldType;
}
public void setFieldType(String fieldType) {
	this.fieldType = fieldType;
}

public boolean isLock(String status) {
	// A status missing from the table counts as not locked; with lock 0x21, "audit" is locked
	// while "edit" and "init" are not.
	if(mapLock.containsKey(status)==false || mapLock.get(status)==null)
		return false;
	return (mapLock.get(status)&lock)!=0;
}
public boolean isVisible(String status) {
	// Unlike isLock, a status missing from the table defaults to visible; "init" is in this table,
	// so it is tested against bit 0x08.
	if(mapVis.containsKey(status)==false || mapVis.get(status)==null)
		return true;
	return (mapVis.get(status)&this.visible)!=0;
}
@Override
	public int hashCode() {
	 // Only fieldKey takes part, so two infos with the same key but different settings count as
	 // duplicates in hashed collections, and two null keys are equal.
	 return Objects.hashCode(this.fieldKey);
	}

@Override
public boolean equals(Object obj) {
	if( obj instanceof BillTypeControlInfo){
		BillTypeControlInfo info = (BillTypeControlInfo) obj;
		return Objects.equals(info.fieldKey, this.fieldKey);
	}
	return false;
}

public String getFieldId() {
	return fieldId;
}
public void setFieldId(String fieldId) {
	this.fieldId = fieldId;
}

/** 实体编码.字段编码 */ 
private String entityFieldKey;

public void setEntityFieldKey(String entityFieldKey) {
	this.entityFieldKey = entityFieldKey;
	
}

public String getEntityFieldKey() {
	return this.entityFieldKey;
}

}
