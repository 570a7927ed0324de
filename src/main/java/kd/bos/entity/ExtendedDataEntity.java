package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * One data row of a bill (header, entry row or sub-entry row) with its position: index of the
 * bill in the batch, entry row index and sub-entry row index, plus the bill number.
 */
@SdkPublic
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int dataEntityIndex;
    private final int rowIndex;
    private final int subRowIndex;
    private final String billNo;
    /**
     * The only mutable field; a validation sets it after the row is built.
     */
    private String validataErrorCode;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex, String billNo) {
        // For header and entry rows: the sub-entry row index is 0.
        this(dataEntity, dataEntityIndex, rowIndex, 0, billNo);
    }

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex, int subRowIndex,
            String billNo) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.subRowIndex = subRowIndex;
        this.billNo = billNo;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getSubRowIndex() {
        return subRowIndex;
    }

    public String getBillNo() {
        return billNo;
    }

    /**
     * Primary key of the bill the row belongs to: the row's topmost parent data object.
     */
    public Object getBillPkId() {
        DynamicObject bill = dataEntity;
        // Climbs while the parent is a data object, so a sub-entry row reaches its bill in two
        // steps and a header returns its own key.
        while (bill.getParent() instanceof DynamicObject) {
            bill = (DynamicObject) bill.getParent();
        }
        return bill.getPkValue();
    }

    public String getValidataErrorCode() {
        return validataErrorCode;
    }

    public void setValidataErrorCode(String validataErrorCode) {
        this.validataErrorCode = validataErrorCode;
    }
}
