package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class VoucherNoColumnDesc extends AbstractColumnDesc {
    private String operationKey;

    private String listFieldId;

    private Map<String, String> vchNums;

    /**
     * Getter method for property <tt>operationKey</tt>.
     *
     * @return property value of operationKey
     */
    public String getOperationKey() {
        return operationKey;
    }

    /**
     * Getter method for property <tt>listFieldId</tt>.
     *
     * @return property value of listFieldId
     */
    public String getListFieldId() {
        return listFieldId;
    }

    /**
     * Getter method for property <tt>vchNums</tt>.
     *
     * @return property value of vchNums
     */
    public Map<String, String> getVchNums() {
        return vchNums;
    }

    /**
     * Setter method for property <tt>vchNums</tt>.
     *
     * @param vchNums value to be assigned to property vchNums
     */
    public void setVchNums(Map<String, String> vchNums) {
        this.vchNums = vchNums;
    }

    public VoucherNoColumnDesc(String key) {
        super(key);
    }

    public VoucherNoColumnDesc(String key, String operationKey, String listFieldId) {
        super(key);
        this.operationKey = operationKey;
        this.listFieldId = listFieldId;
    }


    @Override
    public Object getValue(DynamicObject dr) {
        // With no package service result map, the vchNums map set by the caller is used instead.
        if (this.getPackageServiceResultMap() == null) {
            if (vchNums == null) {
                return "";
            } else {
                // Both maps are keyed by the row's primary key as a string, so the row must have a
                // non-null primary key.
                Object value = vchNums.get(dr.getPkValue().toString());
                if (value == null) {
                    // A missing voucher number is returned as an empty string, never null.
                    return "";
                } else {
                    return value;
                }
            }
        } else {
            Object value = this.getPackageServiceResultMap().get(dr.getPkValue().toString());
            if (value == null) {
                value = "";
            }
            return value;
        }
    }

    @Override
    public String getColumnServiceName() {
        // This name selects the list column service whose results fill the package service result
        // map.
        return "VoucherNoListColumn";
    }
}
