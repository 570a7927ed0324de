/*
 * Lists how a currency amount is labelled: by symbol ("1"), by code ("2") or with nothing ("3").
 * The string value is what CurrencyFormatObject stores in cnyShowPrefix, and the label comes from
 * a multi-language bridge.
 */
package kd.bos.entity.format;

import kd.bos.multilang.MultiLangEnumBridge;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum CurrencyPrefixType {

    CurrencySymbol("1", new MultiLangEnumBridge("货币符号", "CurrencyPrefixType_0", Constants.BOS_ENTITY_METADATA)),
    CurrencyNumber("2", new MultiLangEnumBridge("货币编码", "CurrencyPrefixType_1", Constants.BOS_ENTITY_METADATA)),
    CurrencyNone("3", new MultiLangEnumBridge("不显示", "CurrencyPrefixType_2", Constants.BOS_ENTITY_METADATA));

    private String value;

    private MultiLangEnumBridge bridge;

    CurrencyPrefixType(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so this changes the value for the whole process,
     * including what CurrencyFormat matches against.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getLable() {
        return bridge.loadKDString();
    }

    private static class Constants {
        private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    }
}
