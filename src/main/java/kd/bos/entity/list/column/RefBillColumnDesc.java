/*
 * Column for a field that references another bill. It reads the referenced object and then lets
 * the wrapped inner descriptor render it, after copying this column's format type, user format and
 * list option onto that descriptor.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 引用单据字段列，可用于界面绑定、集成、开放服务、打印等
 *
 */
@SdkPublic
public class RefBillColumnDesc extends ColumnDesc {

	AbstractColumnDesc columnDesc;

	public RefBillColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp,
			AbstractColumnDesc columnDesc) {
		super(key, srcfieldProp, fieldProp);
		this.columnDesc = columnDesc;
	}

	@Override
	public Object getValue(DynamicObject dr) {
		DynamicObject value = (DynamicObject) super.getValue(dr);
		// A null reference returns null without touching the inner descriptor.
		if (value == null) {
			return null;
		}
		columnDesc.setFormaType(getFormaType());
		columnDesc.setUserFormat(getUserFormatObject());
		columnDesc.setListUserOption(this.getListUserOption());
		return columnDesc.getValue(value);
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}

	@Override
	public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value){
		// If the source field is marked for masking in the "LIST" scene, this column's own masking
		// applies. Otherwise masking is delegated to the inner descriptor, and the value stays
		// unchanged when there is none.
		boolean isDesen = PrivacyCenterUtils.isDesensitizeField(getSrcFieldProp(), localeid, "LIST", dynamicObject);
		Object val =  value;
		if (isDesen){
			val = super.getDesensitizeValue(localeid, dynamicObject, value);
		}else if (getColumnDesc() != null){
			val = getColumnDesc().getDesensitizeValue(localeid, dynamicObject, value);
		}
		return val;
	}
}
