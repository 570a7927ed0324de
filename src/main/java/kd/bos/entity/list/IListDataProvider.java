package kd.bos.entity.list;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表数据提供者. The list model holds one (IListModel.getProvider/setProvider); this module
 * calls no member of it.
 */
@SdkPublic
public interface IListDataProvider {
}
