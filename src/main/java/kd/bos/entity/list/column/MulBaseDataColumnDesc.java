/*
 * Renders a multi-select basedata field as one semicolon-separated string. Each row of the
 * collection read through fieldProp is mapped to its referenced basedata object through
 * MulBasedataProp's reference property. The inherited inner columnDesc then renders each object,
 * after this column's format type, list option and user format are copied onto it. How each
 * rendered value becomes text depends on the kind of inner descriptor. Combo descriptors get extra
 * wrapping in getComboColumnValue.
 */
package kd.bos.entity.list.column;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 多选基础资料列，可用于界面绑定、集成、开放服务、打印等
 *
 */
@SdkPublic
public class MulBaseDataColumnDesc extends BaseDataColumnDesc {

	public MulBaseDataColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp,
			AbstractColumnDesc columnDesc) {
		super(key, srcfieldProp, fieldProp, columnDesc);
	}

	@Override
	public Object getValue(DynamicObject dr) {
		DynamicObjectCollection value = null;
		// A missing fieldProp or a null collection gives null, while an empty collection gives "".
		if (fieldProp != null) {
			value = (DynamicObjectCollection) fieldProp.getValueFast(dr);
		}
		if (value == null) {
			return null;
		}

		List<String> displayValue = new ArrayList<>();
		for (DynamicObject dynamicObject : value) {
			// The settings are pushed onto the shared inner descriptor on each row, so it renders
			// with this column's formatting.
			columnDesc.setFormaType(getFormaType());
			columnDesc.setListUserOption(getListUserOption());
			columnDesc.setUserFormat(getUserFormatObject());
			DynamicObject refDynamicObject = (DynamicObject) ((MulBasedataProp) fieldProp).getRefBaseProp()
					.getValue(dynamicObject);
			// Rows with no referenced object are skipped, and so are rows whose rendered value is
			// null.
			if (refDynamicObject == null) {
				continue;
			}
			Object columnValue = columnDesc.getValue(refDynamicObject);
			if (columnValue != null) {
				// Number descriptors return an Object[]. In the layout resolveFormat builds, index
				// 1 holds the raw value, and that is what gets joined here.
				if (columnDesc instanceof NumberColumnDesc) {
					displayValue.add(((Object[]) columnValue)[1].toString());
				} else if (columnDesc instanceof DateTimeColumnDesc) {
					// For date-time descriptors the formatted text at index 0 is used, and the
					// entry is skipped when it is null.
					if (((Object[]) columnValue)[0] != null) {
						displayValue.add(((Object[]) columnValue)[0].toString());
					}
				} else if (columnDesc instanceof TimeColumnDesc) {
					// A time descriptor may return either an array or a plain value. An array with
					// a non-null first element contributes that element, and plain values use
					// toString.
					if (columnValue instanceof Object[]) {
						if (((Object[]) columnValue)[0] != null) {
							displayValue.add(((Object[]) columnValue)[0].toString());
						} else {
							displayValue.add(columnValue.toString());
						}
					} else {
						displayValue.add(columnValue.toString());
					}
				} else {
					displayValue.add(columnValue.toString());
				}
			}
		}
		// The combo path is taken only when at least one value was collected.
		if (!CollectionUtils.isEmpty(displayValue) && columnDesc instanceof ComboColumnDesc) {
			return getComboColumnValue(displayValue);
		}
		return String.join(";", displayValue);
	}

	@Override
	List<Object> getPkObjects(DynamicObject dr) {
		DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) dr.get(srcFieldProp.getName());
		List<Object> pkObjects = new ArrayList<>(dynamicObjectCollection == null ? 0 : dynamicObjectCollection.size());
		if (dynamicObjectCollection != null) {
			for (DynamicObject o : dynamicObjectCollection) {
				pkObjects.add(o.get("fbasedataid_id"));
			}
		}

		return pkObjects;
	}

	/**
	 * A multi-select combo joins plainly. A single-select combo wraps each value in commas, so
	 * ["A","B"] becomes ",A,;,B,".
	 */
	private String getComboColumnValue(List<String> displayValue) {
		//多选控件
		if (((ComboColumnDesc) columnDesc).getComboProp() instanceof MulComboProp) {
			return String.join(";", displayValue);
		}
		//非多选控件，即为多选基础资料引用单选下拉框特殊处理
		List<String> tempDisplayValue = new ArrayList<>(displayValue.size());
		for (String value : displayValue) {
			StringBuilder valueBuilder = new StringBuilder();
			valueBuilder.append(",").append(value).append(",");
			tempDisplayValue.add(valueBuilder.toString());
		}

		return String.join(";", tempDisplayValue);
	}
}
