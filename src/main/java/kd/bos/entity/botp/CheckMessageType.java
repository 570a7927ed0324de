package kd.bos.entity.botp;

import kd.sdk.annotation.SdkPublic;

/**
 * Kind of a check message; only Error makes a CheckResult fail.
 */
@SdkPublic
public enum CheckMessageType {
    /**
     * Declaration order sets the ordinals: Normal < Warn < Error.
     */
    Normal, Warn, Error
}
