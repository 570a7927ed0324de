/*
 * Text column that masks password fields. Any other text is returned exactly as read.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 文本列，可用于界面绑定、集成、开放服务、打印等
 * 
 *
 */
@SdkPublic
public class TextColumnDesc extends ColumnDesc {
	
	public TextColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}
	
	@Override
	public Object getValue(DynamicObject o) {
		Object value = super.getValue(o);
		String valueStr = null == value ? "": value.toString();
		TextProp textProp =  (TextProp)getSrcFieldProp();
		// A non-empty password becomes six asterisks. An empty or null value is returned as it is,
		// null included, because valueStr exists only for the emptiness test.
		if (textProp.isPassword() && StringUtils.isNotEmpty(valueStr)){
			return "******";
		}
		return value;
	}
	
}
