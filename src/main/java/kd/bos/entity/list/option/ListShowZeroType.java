/*
 * Lists the numeric field kinds covered by the show-zero setting, each with a fixed lowercase key.
 */
package kd.bos.entity.list.option;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum ListShowZeroType {
    /**
     * 数值
     */
    DECIMALFIELD("decimalfield"),
    /**
     * 金额
     */
    PRICEFIELD("pricefield"),
    /**
     * 数量
     */
    QTYFIELD("qtyfield"),
    /**
     * 基本金额
     */
    AMOUNTFIELD("amountfield"),
    /**
     * 基本数量
     */
    BASEUNITQTYFIELD("baseunitqtyfield");

    /**
     * The key is set per constant; for example, QTYFIELD holds "qtyfield".
     */
    private final String type;

    public String getType() {

        return type;
    }

    ListShowZeroType(String type) {
        this.type = type;
    }
}
