/*
 * Resolves a referenced basedata object and outputs either its number or its name, depending on
 * the column key.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * 科目表列，可用于界面绑定、集成、开放服务、打印等
 * 
 *
 */
@SdkPublic
public class ItemClassColumnDesc extends ColumnDesc {

    boolean isGetNumber = false;

	public ItemClassColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
        // Only the second dot-separated segment is checked, case-insensitively. "item.number"
        // selects the number, while "item.name", "item" and "a.b.number" all select the name.
        String[] keys = key.split("\\.");
        if (keys.length > 1 && keys[1].equalsIgnoreCase("number")) {
            isGetNumber = true;
        }
    }

    /**
	 * 多语言类型需要转换为String输出
	 */
	@Override
	public Object getValue(DynamicObject o) {
        DynamicObject dynamicObject = (DynamicObject) super.getValue(o);
		if (dynamicObject == null) {
			return null;
		}

        // The referenced object's type must be a BasedataEntityType, or this cast throws
        // ClassCastException.
        BasedataEntityType type = (BasedataEntityType) dynamicObject.getDataEntityType();

        if (isGetNumber) {
            return dynamicObject.get(type.getNumberProperty());
        } else {
            Object object = dynamicObject.get(type.getNameProperty());
            // Locale strings are turned into their string form, while other values pass through as
            // they are.
            if (object instanceof ILocaleString) {
                object = object.toString();
            }
            return object;
        }
	}
}
