/*
 * Defines two async processing states, unfinished and finished, each pairing a display name loaded
 * through a multilanguage bridge with a short stored code, "A" or "B".
 */
package kd.bos.entity.operate.bizrule.asyncbizrule.enums;

import kd.bos.multilang.MultiLangEnumBridge;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum AsyncStatusEnum {

    /**
     * 未完成
     */
    UNFINISHED(new MultiLangEnumBridge("未完成","AsyncStatusEnum_0", Constants.BOS_ENTITY_METADATA),"A"),

    /**
     * 已完成
     */
    FINISHED(new MultiLangEnumBridge("已完成","AsyncStatusEnum_1",Constants.BOS_ENTITY_METADATA),"B"),
    ;

    private MultiLangEnumBridge bridge;

    private String value;

    AsyncStatusEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        // The name is loaded from the bridge on every call rather than stored in the constant.
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Each enum constant is a single shared instance, so a code changed here is seen by every user
     * of that constant.
     */
    public void setValue(String value) {
        this.value = value;
    }

    private static class Constants {
        // 多语言资源文件名
        private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    }
}
