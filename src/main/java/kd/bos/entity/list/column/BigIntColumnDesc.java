/*
 * Long-valued variant of the integer column that changes only the zero test.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BigIntProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 长整型列，同IntegerColumnDesc
 */
@SdkPublic
public class BigIntColumnDesc extends IntegerColumnDesc {
	public BigIntColumnDesc(String key, BigIntProp bigIntProp, IDataEntityProperty fieldProp) {
		super(key, bigIntProp, fieldProp);
	}
	
	@Override
	protected boolean isZero(Object value) {
		// Only a Long equal to 0 counts as zero; an Integer 0 or a null returns false.
		return value instanceof Long && ((Long) value) == 0L;
	}
}
