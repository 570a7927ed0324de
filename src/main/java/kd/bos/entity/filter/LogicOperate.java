/*
 * Two logical operators, AND with value 0 and OR with value 1. Each carries a LocaleString name
 * built in its constructor from resource strings for simplified and traditional Chinese and fixed
 * English text. getName reloads the text for the current locale instead of reading that stored
 * field.
 */
package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkPublic;

/**
 * 逻辑运算符
 */
@SdkPublic
public enum LogicOperate {
	/**
	 * 并且
	 */
	AND(0),
	
	/**
	 * 或者
	 */
	OR(1);

	private final static String ZH_CN = "zh_CN";
	private final static String BOS_ENTITY_METADATA = "bos-entity-metadata";
	/**
	 * The value 0 selects the AND texts; any other value selects the OR texts.
	 */
	int value;

	LocaleString name;

	LogicOperate(int value) {
		Map<String, String> map = new HashMap<>();
		if (value == 0) {
			map.put(ZH_CN, ResManager.loadKDString("并且","LogicOperate_0",BOS_ENTITY_METADATA,new Object[0]));
			map.put("zh_TW", ResManager.loadKDString("並且","LogicOperate_1",BOS_ENTITY_METADATA,new Object[0]));
			map.put("en_US", "AND");
			map.put("en", "AND");
			name = LocaleString.fromMap(map);
		} else {
			map.put(ZH_CN, ResManager.loadKDString("或者","LogicOperate_2",BOS_ENTITY_METADATA,new Object[0]));
			map.put("zh_TW", ResManager.loadKDString("或者","LogicOperate_2",BOS_ENTITY_METADATA,new Object[0]));
			map.put("en_US", "OR");
			map.put("en", "OR");
			name = LocaleString.fromMap(map);
		}
		this.value = value;
	}

	/**
	 * The text comes from ResManager on each call, not from the name field.
	 */
	public String getName(){
		if (value == 0) {
			return ResManager.loadKDString("并且","LogicOperate_0",BOS_ENTITY_METADATA,new Object[0]);
		}
		return ResManager.loadKDString("或者","LogicOperate_2",BOS_ENTITY_METADATA,new Object[0]);
	}
	
	public int getValue() {
		return value;
	}
	
}
