/*
 * Holds one currency's share of a grouped amount summary: a currency id fixed at construction,
 * that currency's abbreviation and an already formatted value string, and turns the last two into
 * the small map sent to the client.
 */
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AmountGroupInfo implements Serializable {

    private Object currencyId;
    private String abbreviation;// 币别缩写
    private String value;// 数值

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public Object getCurrencyId() {
        return currencyId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AmountGroupInfo() {

    }

    public AmountGroupInfo(Object currencyId) {
        this.currencyId = currencyId;
    }

    /**
     * Builds {"ab": abbreviation, "val": value}, with a null field sent as "" so the client always
     * gets both keys; e.g. abbreviation "X" with no value gives {"ab":"X","val":""}.
     */
    public Map<String, Object> createClientMap() {

        Map<String, Object> summaryResultMap = new HashMap<>();
        summaryResultMap.put("ab", abbreviation == null ? "" : abbreviation);
        summaryResultMap.put("val", value == null ? "" : value);
        return summaryResultMap;
    }

}
