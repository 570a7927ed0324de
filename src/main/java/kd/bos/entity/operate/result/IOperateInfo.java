package kd.bos.entity.operate.result;

import kd.sdk.annotation.SdkPublic;

/**
 * One message of an operation result, tied to a bill by its primary key.
 */
@SdkPublic
public interface IOperateInfo {

	/**
	 * Declared as Object, so the key may be of any id type.
	 */
	Object getPkValue();

	String getTitle();

	String getMessage();
}
