/*
 * Declares one priority level, Normal, for validators.
 */
package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

/**
 * 校验器的执行优先级。
 */
@SdkPublic
public enum ValidatePriority {
    Normal
}
