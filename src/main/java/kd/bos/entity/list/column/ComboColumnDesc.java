/*
 * Column descriptor for combo fields: the base column reads the raw value, and null or blank
 * values become null. When the format type is 2, the raw value is replaced by the combo item found
 * by name. Desensitized output does the same lookup before handing off to the base masking.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell which is a ComboProp</h1>
 */
@SdkPublic
public class ComboColumnDesc extends ColumnDesc {

	private ComboProp comboProp;

	public ComboProp getComboProp() {
		return comboProp;
	}

	public ComboColumnDesc(String key, ComboProp comboProp, IDataEntityProperty fieldProp) {
		super(key, comboProp, fieldProp);
		this.comboProp = comboProp;
	}

	@Override
	public Object getValue(DynamicObject dr) {
		Object value = super.getValue(dr);
		if (value == null || StringUtils.isBlank(value.toString()))
			return null;
		if (getFormaType() == 2) {
			value = this.comboProp.getItemByName(value.toString());
		}
		return value;
	}

	@Deprecated
	public void setShowStyle(int showStyle) {
		return;
	}

	@Override
	public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
		Object ret = value;
		// The lookup only runs when this field is desensitized for the row; otherwise the incoming
		// value is returned unchanged.
		if (isDesensitizeField(localeid, dynamicObject)) {
			if (value != null) {
				value = this.comboProp.getItemByName(value.toString());
			}
			ret = super.getDesensitizeValue(localeid, dynamicObject, value);
		}
		return ret;
	}

}
