/*
 * Marks a summary as still loading or timed out; TimeoutSummaryResult sends the tag to the client
 * as "<loading/>" or "<timeout/>".
 */
package kd.bos.entity.list;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum AsyncSummaryEnum {
    LOADING("loading"),
    TIMEOUT("timeout");

    private String tag;

    AsyncSummaryEnum(String tag)
    {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
