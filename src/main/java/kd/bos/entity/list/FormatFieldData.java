/*
 * Pairs a field key with its raw value and an optional description; FormatRowData indexes these
 * objects by their key.
 */
package kd.bos.entity.list;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormatFieldData {
    
    String fieldKey;
    Object fieldValue;
    Object fieldValueDesc;
    
    /**
     * Key and value are fixed here and have no setters; only the description can change later, and
     * it stays null until setFieldValueDesc is called.
     */
    public FormatFieldData(String filedKey,Object fieldValue) {
        this.fieldKey = filedKey;
        this.fieldValue = fieldValue;
    }
    
    public String getFieldKey() {
        return this.fieldKey;
    }
    
    public Object getFieldValue() {
        return this.fieldValue;
    }
    
    public Object getFieldValueDesc() {
        return fieldValueDesc;
    }
    
    public void setFieldValueDesc(Object fieldValueDesc) {
        this.fieldValueDesc = fieldValueDesc;
    }
    
}
