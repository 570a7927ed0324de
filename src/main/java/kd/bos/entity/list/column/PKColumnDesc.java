package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据PK列，可用于界面绑定、集成、开放服务、打印等
 * 
 *
 */
@SdkPublic
public class PKColumnDesc extends ColumnDesc {

	public PKColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}

	@Override
	public Object getValue(DynamicObject o) {
		Object value = super.getValue(o);
		if (value == null) {
			return value;
		}
		// Keys are returned as strings so numeric and string keys display alike.
		return value.toString();
	}

}
