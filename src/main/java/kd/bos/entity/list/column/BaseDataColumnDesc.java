/*
 * Column for a base-data reference. ColumnDesc reads the referenced DynamicObject from the row,
 * and an inner column descriptor extracts the shown value from it; that inner column may itself be
 * another BaseDataColumnDesc. Before each delegation the format type, user format and list options
 * are copied to the inner column, so every nested level formats the same way. getIds walks the
 * same nesting to collect the referenced primary key, and getDesensitizeValue decides whether
 * masking happens here or in the inner column.
 */
package kd.bos.entity.list.column;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BaseDataColumnDesc extends ColumnDesc {

	private String fullSrcPropName;

	AbstractColumnDesc columnDesc;

	public BaseDataColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp,
			AbstractColumnDesc columnDesc) {
		super(key, srcfieldProp, fieldProp);
		this.columnDesc = columnDesc;
	}

	public void setFullSrcPropName(String fullSrcPropName) {
		this.fullSrcPropName = fullSrcPropName;
	}

	@Override
	public Object getValue(DynamicObject dr) {
		DynamicObject value = (DynamicObject) super.getValue(dr);
		if (value == null) {
			return null;
		}
		// 嵌套基础资料特殊处理
		columnDesc.setFormaType(this.getFormaType());
		columnDesc.setUserFormat(this.getUserFormatObject());
		columnDesc.setListUserOption(this.getListUserOption());
		return columnDesc.getValue(value);
	}

	// 获取基础资料主键，嵌套基础资料逐级向下获取
	public List<Object> getIds(DynamicObject dr) {
		IDataEntityType dataEntityType = dr.getDataEntityType();
		// fullSrcPropName, when set, replaces the source property name for locating the reference
		// on the row. An empty list comes back when the property is absent or a nested reference
		// is null. Recursion stops at the first inner column that is not base data, which yields a
		// one-element list.
		String propName = StringUtils.isNotBlank(this.fullSrcPropName) ? this.fullSrcPropName : this.srcFieldProp.getName();
		boolean isFieldExist = dataEntityType.getProperties().get(propName) != null;
		if (!isFieldExist)
			return new ArrayList<>(0);

		if (columnDesc instanceof BaseDataColumnDesc) {
			DynamicObject value = (DynamicObject) dr.get(propName);
			if (value == null)
				return new ArrayList<>(0);
			return ((BaseDataColumnDesc) columnDesc).getIds(value);
		} else {
			return getPkObjects(dr);
		}
	}

	List<Object> getPkObjects( DynamicObject dr) {
		List<Object> pkObjects = new ArrayList<>(1);
		// Reads the key from the companion property named after the source field plus "_id", so
		// customer gives customer_id; the single element may be null.
		pkObjects.add(dr.get(this.srcFieldProp.getName() + "_id"));
		return pkObjects;
	}

	public AbstractColumnDesc getColumnDesc() {
		return this.columnDesc;
	}

	@Override
	public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
		//列表或导出对应的脱敏操作类型
		String operateType = "LIST";
		// Format type 2 means export, matching the comment on formaType.
		if (this.getFormaType() == 2) {
			operateType = "EXPORT";
		}
		if (this.getColumnDesc() != null) {
			this.getColumnDesc().setFormaType(this.getFormaType());
		}

		// When the inner column shows the referenced record's number or name, masking rules come
		// from this column's own source field. If that field is marked for masking, ColumnDesc
		// masks the value and the inner column is skipped.
		if (this.getColumnDesc() instanceof ColumnDesc) {

			IDataEntityProperty srcFieldProp = ((ColumnDesc) this.getColumnDesc()).getSrcFieldProp();
			if (srcFieldProp != null
					&& ("number".equals(srcFieldProp.getName()) || "name".equals(srcFieldProp.getName()))) {
				boolean isDesen = PrivacyCenterUtils.isDesensitizeField(this.getSrcFieldProp(), localeid, operateType,
						dynamicObject);
				if (isDesen) {
					value = super.getDesensitizeValue(localeid, dynamicObject, value);
					return value;
				}
			}
		}

		// Otherwise masking is delegated to the inner column, which must be non-null here.
		Object val = this.getColumnDesc().getDesensitizeValue(localeid, dynamicObject, value);


		return val;

	}
}
