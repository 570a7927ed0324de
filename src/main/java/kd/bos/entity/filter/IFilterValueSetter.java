package kd.bos.entity.filter;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 从后台获取过滤行默认值
 */
@SdkPublic
public interface IFilterValueSetter {

	/**
	 * 设置默认值-非基础资料
	 * @param filterRow 过滤行
	 * @return 默认值
	 */
	List<Object> getFieldValue(SimpleFilterRow filterRow);
	
	/**
	 * 设置默认值-基础资料
	 * @param filterRow 过滤行
	 * @return list<map<id,name>> id,name
	 */
	List<Object> getBaseDataFieldIds(SimpleFilterRow filterRow);
}
