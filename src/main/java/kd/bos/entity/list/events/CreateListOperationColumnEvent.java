package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

/**
 * 创建列表配置操作列事件, sent to the consumers added through IListModelListener.
 */
@SdkPublic
public class CreateListOperationColumnEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public CreateListOperationColumnEvent(Object source) {
		// source must not be null, because EventObject rejects null with IllegalArgumentException.
		super(source);
	}
}
