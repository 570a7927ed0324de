package kd.bos.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Permission control settings of an entity, read from its runtime metadata (JSON): the data
 * dimension ("DIM_NULL", "DIM_ORG", ...), the field holding the dimension value and whether
 * function permission is checked. emptyObject marks a placeholder made when no metadata exists.
 */
@SdkPublic
public class PermissionControlType implements Serializable {
    private static final long serialVersionUID = -5196405617307925380L;
    /**
     * Null until set; the bean has no default dimension.
     */
    private String dimension;
    private String dataDimensionField;
    /**
     * False when unset, so function permission is checked only when metadata turns it on.
     */
    private boolean controlFunction;
    /**
     * The bean never sets this itself; it is true only where a placeholder is made.
     */
    private boolean emptyObject;

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public void setDataDimensionField(String dataDimensionField) {
        this.dataDimensionField = dataDimensionField;
    }

    public boolean isControlFunction() {
        return controlFunction;
    }

    public void setControlFunction(boolean controlFunction) {
        this.controlFunction = controlFunction;
    }

    public boolean isEmptyObject() {
        return emptyObject;
    }

    public void setEmptyObject(boolean emptyObject) {
        this.emptyObject = emptyObject;
    }
}
