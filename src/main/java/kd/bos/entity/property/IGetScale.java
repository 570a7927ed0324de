package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Works out the number of decimals of a numeric field for one row. A field with a control field
 * (e.g. the currency of an amount or the unit of a quantity) takes the scale from the precision
 * property of the control field's object; otherwise, or when the row has no control object or the
 * object no precision, the field's own scale applies.
 */
@FunctionalInterface
public interface IGetScale {

    int getScale(IDataModel model, Object dataEntity);

    static IGetScale create(IDataModel model, DecimalProp prop, String controlPropName, String precisionPropName,
            int scale) {
        // Without both names there is nothing to look up, so every row gets the field's own scale.
        if (StringUtils.isBlank(controlPropName) || StringUtils.isBlank(precisionPropName)) {
            return (m, dataEntity) -> scale;
        }
        return (m, dataEntity) -> {
            // The control field sits on the row itself or on one of its parent rows (header).
            Object row = dataEntity;
            // Walks up the parent rows and stops at the first row that declares the control field,
            // even when its value is empty.
            while (row instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) row;
                if (obj.getDataEntityType().getProperties().get(controlPropName) != null) {
                    Object control = obj.get(controlPropName);
                    if (control instanceof DynamicObject
                            && ((DynamicObject) control).getDataEntityType().getProperties().get(precisionPropName) != null) {
                        Object precision = ((DynamicObject) control).get(precisionPropName);
                        // A non-number precision keeps the field's own scale. intValue drops any
                        // fraction, e.g. 2.0 gives 2.
                        if (precision instanceof Number) {
                            return ((Number) precision).intValue();
                        }
                    }
                    return scale;
                }
                row = obj.getParent();
            }
            return scale;
        };
    }
}
