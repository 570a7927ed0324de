/*
 * Defines the rule error codes. Each one has the "bos.bizrule." prefix and a message template that
 * is only a "%s", filled with the message text, as BR does when it raises precondition errors.
 * isBRErrorCode recognizes these codes by the prefix alone.
 */
package kd.bos.entity.rule;

import kd.bos.exception.ErrorCode;
import kd.sdk.annotation.SdkPublic;

/**
 * 规则相关的异常错误码
 */
@SdkPublic
public final class BRErrorCode {

	public static final String BOS_RULE_ERROR_CODE_PREFIX = "bos.bizrule.";
	
	private void BRErrorCode() {}
	
	private static final ErrorCode create(String errorCode, String message) {
		return new ErrorCode(BOS_RULE_ERROR_CODE_PREFIX + errorCode, message);
	}
	
	/**
	 * Null-safe. It returns false for a null error code or a null code string, and true for any
	 * code with the rule prefix, even one not declared here.
	 */
	public static boolean isBRErrorCode(ErrorCode errorCode) {
		return errorCode != null && errorCode.getCode() != null && errorCode.getCode().startsWith(BOS_RULE_ERROR_CODE_PREFIX);
	}

	public static final ErrorCode ERROR_PRECONDITION_RUN = create("precondition_run","%s");

	public static final ErrorCode ERROR_PRECONDITION_RESULT_NOT_BOOL = create("precondition_result_not_bool", "%s");

	public static final ErrorCode ERROR_RULE_ACTION_RUN = create("rule_action_run", "%s");
	
	public static final ErrorCode ERROR_UNKNOWN_RUN = create("unknown", "%s");

}
