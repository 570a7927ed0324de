package kd.bos.entity.list.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener called before list rows are packaged for display; the list model keeps a list of them
 * (IListModelListener.setBeforePackageDataListeners). This module calls no member of it.
 */
@SdkPublic
public interface BeforePackageDataListener {
}
