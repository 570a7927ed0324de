/*
 * Extends an operation message with an error code and a level; the level starts as Error, so an
 * instance built without one counts as an error.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作错误信息：错误码与错误级别。Info level does not make the operation fail.
 */
@SdkPublic
public class OperateErrorInfo extends OperateInfo implements Serializable {

	private static final long serialVersionUID = 4633218104565520391L;

	// 错误码
	protected String errorCode;

	// 错误级别
	protected ErrorLevel level = ErrorLevel.Error;

	public OperateErrorInfo() {
	}

	/**
	 * Ties the error to the bill's primary key through the inherited pkValue; a null level is
	 * stored as given and replaces the Error default.
	 */
	public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
		this.errorCode = errorCode;
		this.level = level;
		this.pkValue = pkValue;
	}

	@SimplePropertyAttribute
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@SimplePropertyAttribute
	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}
}
