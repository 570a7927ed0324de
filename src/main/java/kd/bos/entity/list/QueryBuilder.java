package kd.bos.entity.list;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表查询构建器, passed to IQuery.getData and kept by IListDataProviderContext. This module uses
 * only its type.
 */
@SdkPublic
public class QueryBuilder {
}
