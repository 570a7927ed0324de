/*
 * Column that reaches a base-data record through a second reference. It reads the row's field,
 * then baseProp on that record, and lets the inner column render the result with this column's
 * format settings.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BaseDataRefColumnDesc extends BaseDataColumnDesc {
	IDataEntityProperty baseProp;

	public BaseDataRefColumnDesc(String key, IDataEntityProperty srcFieldProperty, IDataEntityProperty fieldProp,
			IDataEntityProperty baseProp, AbstractColumnDesc columnDesc) {
		super(key, srcFieldProperty, fieldProp, columnDesc);
		this.baseProp = baseProp;
	}

	@Override
	public Object getValue(DynamicObject dr) {
		// Any missing property or null value along the chain yields null; unlike
		// ColumnDesc.getValue, this does not check that the field exists on the row's type.
		if (fieldProp == null) {
			return null;
		}
		DynamicObject value = (DynamicObject) fieldProp.getValueFast(dr);

		if (value == null) {
			return null;
		}
		if (baseProp == null) {
			return null;
		} else {
			DynamicObject baseDataValue = (DynamicObject) baseProp.getValue(value);
			if (baseDataValue == null) {
				return null;
			}
			columnDesc.setFormaType(this.getFormaType());
			columnDesc.setListUserOption(this.getListUserOption());
			columnDesc.setUserFormat(this.getUserFormatObject());
			return columnDesc.getValue(baseDataValue);
		}
	}

}
