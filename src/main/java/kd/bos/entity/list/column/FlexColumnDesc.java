/*
 * Column descriptor for flex fields; getValue reads straight from the FlexProp field property
 * rather than through the base column, and basePropKey is only stored and exposed.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FlexProp;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell which is a FlexProp </h1>
 *
 */
@SdkPublic
public class FlexColumnDesc extends ColumnDesc {

	String basePropKey;

	public String getBasePropKey() {
		return basePropKey;
	}

	public FlexColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp,
			String basePropKey) {
		super(key, srcFieldProp, fieldProp);
		this.basePropKey = basePropKey;
	}

	@Override
	public Object getValue(DynamicObject o) {
		// The field property must be a FlexProp, or the cast fails.
		FlexProp flexProp = (FlexProp) this.fieldProp;
		return flexProp.getValue(o);
	}
}
