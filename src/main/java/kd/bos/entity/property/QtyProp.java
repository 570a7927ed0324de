package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.QtyColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * Quantity field: a decimal whose row scale is the precision ("precision") of the measure unit
 * named by its control field; the material field may refine it in list columns.
 */
@SdkPublic
public class QtyProp extends DecimalProp {

    private static final long serialVersionUID = 3127365418270466913L;

    /**
     * Key of the material field used to refine unit precision in list columns.
     */
    private String relatedMaterielKey;

    /**
     * The unit field the quantity is measured in, which is its control field.
     */
    public String getRelatedUnit() {
        // No field of its own: the unit is the control field, so changing one changes the other.
        return getControlPropName();
    }

    @SimplePropertyAttribute(name = "RelatedMaterielKey")
    public String getRelatedMaterielKey() {
        return relatedMaterielKey;
    }

    public void setRelatedMaterielKey(String relatedMaterielKey) {
        this.relatedMaterielKey = relatedMaterielKey;
    }

    @Override
    protected String getPrecisionPropName() {
        // The unit record's property that gives each row's decimal scale.
        return "precision";
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        // The column gets this prop to reach its unit and material keys.
        return new QtyColumnDesc(col.getKey(), this, col.getFieldProp());
    }
}
