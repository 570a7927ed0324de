/*
 * Carries, as a plain holder, all the inputs NumberFormatProvider needs to format numbers, filled
 * through setters before it is passed. It makes no checks, so every object field stays null and
 * the primitives keep false and 0 until set.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.format.FormatObject;

/**
 * Arguments of NumberFormatProvider(NumberFormatInitParam): the fields to format, the rows, the
 * header data, the first row index, whether material precision applies and the user format.
 */
public class NumberFormatInitParam {
    private List<FmtField> fmtFields;
    /**
     * The rows whose fields are formatted, as distinct from dataEntity, the single header object.
     */
    private DynamicObjectCollection dataEntitys;
    private DynamicObject dataEntity;
    /**
     * Index of the first row in dataEntitys; 0 unless set.
     */
    private int rowStartIndex;
    /**
     * False unless set, so material precision is applied only when a caller asks for it.
     */
    private boolean applyMaterialPrecision;
    private FormatObject formatObject;

    public List<FmtField> getFmtFields() {
        return fmtFields;
    }

    public void setFmtFields(List<FmtField> fmtFields) {
        this.fmtFields = fmtFields;
    }

    public DynamicObjectCollection getDataEntitys() {
        return dataEntitys;
    }

    public void setDataEntitys(DynamicObjectCollection dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public int getRowStartIndex() {
        return rowStartIndex;
    }

    public void setRowStartIndex(int rowStartIndex) {
        this.rowStartIndex = rowStartIndex;
    }

    public boolean isApplyMaterialPrecision() {
        return applyMaterialPrecision;
    }

    public void setApplyMaterialPrecision(boolean applyMaterialPrecision) {
        this.applyMaterialPrecision = applyMaterialPrecision;
    }

    public FormatObject getFormatObject() {
        return formatObject;
    }

    public void setFormatObject(FormatObject formatObject) {
        this.formatObject = formatObject;
    }
}
