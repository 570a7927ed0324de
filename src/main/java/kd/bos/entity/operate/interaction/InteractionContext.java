package kd.bos.entity.operate.interaction;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 交互上下文. Only its type is used in this module: the operation result carries it to the caller.
 */
@SdkPublic
public class InteractionContext implements Serializable {

	/**
	 * Fixed so serialized contexts stay readable when the class changes.
	 */
	private static final long serialVersionUID = -4021391862573304541L;
}
