/*
 * Integer property that holds a print count, carries a record-model string and reports itself as
 * not copyable.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * 打印次数属性类
 * 支持打印操作记录及打印记录
 * 
 * 该属性不可复制
 */
@SdkPublic
public class PrintCountProp extends IntegerProp {

    private static final long serialVersionUID = 8485245961999837148L;
    
    /**
     * Record model text, stored as given; the nested enum lists the two value strings operate and
     * print.
     */
    private String recordModel;
    
    @KSMethod
    @SimplePropertyAttribute(name = "RecordModel")
    public String getRecordModel(){
        return recordModel;
    }
    
    public void setRecordModel(String recordModel){
        this.recordModel = recordModel;
    }
    
    /**
     * Always false, so this property is reported as not copyable.
     */
    @Override
    public boolean isCopyable() {
        return false;
    }
    
    /**
     * 打印次数命名方式
     *
     */
    public enum PrintRecordModel{
        // 按打印操作次数编号
        OPERATE("operate"),
        // 按打印记录编号
        PRINT("print");
        private final String value;
        PrintRecordModel(String value){
            this.value = value;
        }
        
        public String getValue() {
            return this.value;
        }
        
    }

}
