/*
 * Declares how a list model holds its listeners. The internal members read or replace whole lists
 * of listeners for packaging row data, for the step before packaging, and for property
 * registration. The two public methods each take a single listener for events raised when
 * operation columns or template text columns are created.
 */
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.CreateListOperationColumnEvent;
import kd.bos.entity.list.events.CreateListTemplateTextColumnEvent;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * <p>
 * 参考手册DataModelListener,加上BillListModel的一些事件
 * 
 */
@SdkPublic
public interface IListModelListener {

	@SdkInternal
	List<Consumer<PackageDataEvent>> getPackageDataListeners();
	
	@SdkInternal
	void setBeforePackageDataListeners(List<BeforePackageDataListener> listeners);
	
	/**
	 * Replaces the whole list rather than adding one listener; it is the counterpart of
	 * getPackageDataListeners.
	 */
	@SdkInternal
	void setPackageDataListeners(List<Consumer<PackageDataEvent>> listeners);
	
	@SdkInternal
	List<IRegisterPropertyListener> getRegisterPropertyListeners();
	
	@SdkInternal
	void setRegisterPropertyListeners(List<IRegisterPropertyListener> registers);

	/**
	 * 增加配置操作列监听
	 */
	void addOperationColumnListeners(Consumer<CreateListOperationColumnEvent> addOperationColumnListener);

	/**
	 * 增加模版列监听
	 */
	void addTemplateTextColumnListeners(Consumer<CreateListTemplateTextColumnEvent> addTemplateTextColumnListener);
}
