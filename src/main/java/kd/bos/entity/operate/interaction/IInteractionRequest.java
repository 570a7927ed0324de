package kd.bos.entity.operate.interaction;

import kd.sdk.annotation.SdkPublic;

/**
 * An operation result that may ask the user to confirm before the operation goes on.
 */
@SdkPublic
public interface IInteractionRequest {

	/**
	 * 发起者
	 */
	String getSponsor();

	/**
	 * 交互上下文
	 */
	InteractionContext getInteractionContext();
}
