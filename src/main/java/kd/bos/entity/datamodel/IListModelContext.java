/*
 * Settings holder for a list query. It carries the entity type and id, lookup mode, filter, list
 * and select fields, field control rules, user options and several flags, and it exposes the
 * QueryResult and summary results. The last three pairs have defaults, so implementations may
 * leave them out.
 */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListModelContext {

	EntityType getDataEntityType();

	@SdkInternal
	void setDataEntityType(EntityType dataEntityType);

	@SdkInternal
	void setPageId(String pageId);
	
	@SdkInternal
	void setEntityId(String entityId);

	String getEntityId();

	@SdkInternal
	void setLookup(boolean isLookup);

	boolean isLookup();

	@SdkInternal
	void setFilterParameter(FilterParameter filterParameter);

	@SdkInternal
	void setListFields(List<ListField> listFileds);

	@SdkInternal
	void setFieldCotnrolRules(FieldControlRules fieldControlRules);

	@SdkInternal
	List<String> getSelectFields();

	@SdkInternal
	void setSelectFields(List<String> selectFields);
	
	@SdkInternal
    void setSelectFieldsWithNotCompare(List<String> selectFields);

	@SdkInternal
	void setListUserOption(ListUserOption listUserOption);
	
	boolean isNeedResum();
	
	@SdkInternal
	void setNeedResum(boolean isNeedResum);

	boolean isNeedKeyFields();

	@SdkInternal
	void setNeedKeyFields(boolean isNeedKeyFields);

	void setMaxReturnData(int maxReturnData);

	boolean isSelectedAllRows();

	void setSelectedAllRows(boolean isSelectedAllRows);

	@SdkInternal
	QueryResult getQueryResult();

	List<SummaryResult> getSummaryResults();

	/**
	 * The default ignores the flag unless an implementation overrides it.
	 */
	default void setDefaultOrder(boolean isDefaultOrder) {
	}

	/**
	 * The route key defaults to a null getter and a no-op setter, so a context that does not
	 * override them keeps no route key.
	 */
	@SdkInternal
	default String getRouteKey() {
		return null;
	}

	@SdkInternal
	default void setRouteKey(String routeKey) {
	}

	/**
	 * The archive key follows the same pattern: the getter returns null and the setter does
	 * nothing unless overridden.
	 */
	@SdkInternal
	default String getAchiveKey() {
		return null;
	}

	@SdkInternal
	default void setAchiveKey(String achiveKey) {
	}
}
