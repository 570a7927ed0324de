package kd.bos.entity.plugin;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * An event a registered plugin binds to, held in Plugin.getEvents(). This module uses only its type.
 */
@SdkPublic
public class Event implements Serializable {

    /**
     * Fixed so serialized event lists stay readable when the class changes.
     */
    private static final long serialVersionUID = -2365489113560219752L;
}
