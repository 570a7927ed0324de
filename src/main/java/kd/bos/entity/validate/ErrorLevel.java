package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

/**
 * 错误级别，从轻到重。An operation result with errors fails unless all of them are Info.
 */
@SdkPublic
public enum ErrorLevel {
    /**
     * Declaration order is the severity order, lightest first.
     */
    Info,
    Warning,
    Error,
    FatalError
}
