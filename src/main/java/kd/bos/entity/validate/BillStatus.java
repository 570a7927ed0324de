/*
 * Lists the bill states A, B, C, D and Z, each holding a MultiLangEnumBridge whose text loads from
 * the bos-entity-metadata resources.
 */
package kd.bos.entity.validate;

import kd.bos.multilang.MultiLangEnumBridge;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据状态枚举
 *
 */
@SdkPublic
public enum BillStatus {

	A(new MultiLangEnumBridge("创建", "BillStatus_0", "bos-entity-metadata")),

	B(new MultiLangEnumBridge("审核中", "BillStatus_1", "bos-entity-metadata")),

	C(new MultiLangEnumBridge("已审核","BillStatus_2", "bos-entity-metadata")),

	D(new MultiLangEnumBridge("重新审核","BillStatus_3", "bos-entity-metadata")),
	
	Z(new MultiLangEnumBridge("暂存","BillStatus_4","bos-entity-metadata"));
	 
	private static class Constants
    {
        private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    }
	
	/**
	 * Returns the localized display text, not the constant's name.
	 */
	public String getValue(){
		return bridge.loadKDString();
	}
	
	MultiLangEnumBridge bridge;
	BillStatus(MultiLangEnumBridge bridge){
		this.bridge = bridge;
	}
}
