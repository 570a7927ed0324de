/*
 * Returns the inherited column value in its string form, so multilingual values leave as plain
 * strings. A null value stays null.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * 多语言文本列，可用于界面绑定、集成、开放服务、打印等
 *
 */
@SdkPublic
public class MuliLangTextColumnDesc extends ColumnDesc {

	public MuliLangTextColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}

	/**
	 * 多语言类型需要转换为String输出
	 */
	@Override
	public Object getValue(DynamicObject o) {
		Object value = super.getValue(o);
		if (value != null) {
			return value.toString();
		}
		return null;
	}

}
