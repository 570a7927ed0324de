/*
 * Serializable description of one column in a Qing data set. It holds a key, a localized name, an
 * int field type, the owning and referenced entity, visibility, enum items, a group name and a map
 * of extra per-field information. Most members simply get and set; ParentChildDimension writes the
 * group of the fields it ties together. getAlias reads the locale value of the name, and
 * addCustomInfo keeps the first value given for a key.
 */
package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Field implements Serializable {
	private String key;
	@Deprecated
	private String ormKey;
	private LocaleString name;
	private int fieldType;
	private String entity;
	/**
	 * 引用实体ID
	 */
	private String refEntity;
	private boolean hide = false;
	private Map<String, LocaleString> enumItems;

	private boolean isCustom_i = false; // 是否是用户自定义字段
	private boolean supportOrm = true;
	
	/**
	 * The map is created empty, so getCustomInfo on an unknown key returns null rather than
	 * failing.
	 */
	private Map<String, Object> customInfos = new HashMap<>();
	private String group;
	private boolean supportQingDataModel = true;

	public Field() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOrmKey() {
		return ormKey;
	}

	public void setOrmKey(String ormKey) {
		this.ormKey = ormKey;
	}

	public LocaleString getName() {
		return name;
	}

	public boolean isCustom() {
		return isCustom_i;
	}

	public void setCustom(boolean custom) {
		isCustom_i = custom;
	}

	public boolean isSupportOrm() {
		return supportOrm;
	}

	public void setSupportOrm(boolean supportOrm) {
		this.supportOrm = supportOrm;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getRefEntity() {
		return refEntity;
	}

	public void setRefEntity(String refEntity) {
		this.refEntity = refEntity;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public void setEnumItems(Map<String, LocaleString> enumItems) {
		this.enumItems = enumItems;
	}

	public Map<String, LocaleString> getEnumItems() {
		return this.enumItems;
	}

	public String getAlias() {
		// A name must be set first, since getName() is dereferenced directly.
		return getName().getLocaleValue();
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return this.group;
	}

	public Object getCustomInfo(String key) {
		return this.customInfos.get(key);
	}

	public void addCustomInfo(String key, Object value) {
		// putIfAbsent keeps the first value, so adding "k" with 1 and then "k" with 2 leaves 1.
		this.customInfos.putIfAbsent(key, value);
	}

	public boolean isSupportQingDataModel() {
		return supportQingDataModel;
	}

	public void setSupportQingDataModel(boolean supportQingDataModel) {
		this.supportQingDataModel = supportQingDataModel;
	}

	public Set<String> customInfoKeySet() {
		// The map's live key set is returned, so removing a key from it removes that entry.
		return this.customInfos.keySet();
	}
}
