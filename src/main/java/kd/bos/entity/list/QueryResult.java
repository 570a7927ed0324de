package kd.bos.entity.list;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表查询结果, returned by IQuery.getQueryResult. This module uses only its type.
 */
@SdkPublic
public class QueryResult implements Serializable {

	/**
	 * Keep this value so that serialized results stay readable after the class changes.
	 */
	private static final long serialVersionUID = 6310672135082270475L;
}
