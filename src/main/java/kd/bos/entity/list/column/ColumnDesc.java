/*
 * Column bound to a row property. getValue reads fieldProp from the row, while srcFieldProp, the
 * source field definition, drives masking and is used by subclasses when formatting. Mask and
 * display format strings are stored here for subclasses and callers.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ColumnDesc extends AbstractColumnDesc {

	protected IDataEntityProperty srcFieldProp;
	protected IDataEntityProperty fieldProp;
	protected String mask;

	protected String displayFormatString;


	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	public String getMask() {
		return mask;
	}

	public String getDisplayFormatString() {
		return this.displayFormatString;
	}

	public ColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key);
		this.srcFieldProp = srcFieldProp;
		this.fieldProp = fieldProp;
	}

	/**
	 * Set on the first getValue call and reused for every later row, so one instance assumes all
	 * rows share the same entity type.
	 */
	private boolean isFieldExist = false;
	private IDataEntityType dataEntityType;

	@Override
	public Object getValue(DynamicObject o) {

		if (fieldProp == null) {
			return null;
		}

		if (dataEntityType == null) {
			dataEntityType = o.getDataEntityType();
			// If the first row's type lacks the field, every later call on this instance returns
			// null.
			isFieldExist = dataEntityType.getProperties().get(fieldProp.getName()) != null;
		}
		
		if (isFieldExist) {
			return fieldProp.getValueFast(o);
		} else {
			return null;
		}
	}

	@Override
	@Deprecated
	public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
		// Values of password text fields are returned as given, without masking.
		if (this.getSrcFieldProp() instanceof TextProp && ((TextProp) this.getSrcFieldProp()).isPassword()) {
			return value;
		}

		String operateType = "LIST";
		if (this.getFormaType() == 2) {
			operateType = "EXPORT";
		}

		// Array values are masked element by element and written back into the same array that was
		// passed in.
		if (value instanceof Object[]) {
			Object[] val = (Object[]) value;
			for (int i = 0; i < val.length; i++) {
				val[i] = PrivacyCenterUtils.getDesensitizeValue(this.getSrcFieldProp(), localeid, operateType,
						dynamicObject, val[i]);
			}
		} else {
			value = PrivacyCenterUtils.getDesensitizeValue(this.getSrcFieldProp(), localeid, operateType, dynamicObject, value);
		}

		return value;
	}


	@Deprecated
	boolean isDesensitizeField(String localeid, DynamicObject dynamicObject) {
		String operateType = "LIST";
		if (this.getFormaType() == 2) {
			operateType = "EXPORT";
		}
		return PrivacyCenterUtils.isDesensitizeField(this.getSrcFieldProp(), localeid, operateType, dynamicObject);
	}
}
