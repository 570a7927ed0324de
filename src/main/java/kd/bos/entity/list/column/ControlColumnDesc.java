/*
 * Column descriptor for reference cells: it reads a DynamicObject through the base column and
 * returns null when none is set, otherwise a two-element array of the object's "number" value and
 * an empty string.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell whose value is a DynamicObject, shown by its number</h1>
 *
 */
@SdkPublic
public class ControlColumnDesc extends ColumnDesc {

	public ControlColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp) {
		super(key, srcfieldProp, fieldProp);
	}

	@Override
	public Object getValue(DynamicObject dr) {
		DynamicObject value = (DynamicObject) super.getValue(dr);
		if (value == null) {
			return null;
		}
		return new Object[] { value.get("number"), "" };
	}

}
