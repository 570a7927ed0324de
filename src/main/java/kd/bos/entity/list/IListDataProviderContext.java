/*
 * Holds what a list data provider needs to build its query: ordering expression, filters, list,
 * primary-key and key fields, entity type, SQL parameters, row cap, user options and query
 * builder. Core members are abstract getter/setter pairs. Most optional members have default
 * bodies that return an empty list, null, false or 100000, and default setters that drop their
 * argument. A value given to such a setter can only be read back if the implementation overrides
 * both halves of the pair.
 */
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListDataProviderContext {

	public String getOrderByExpr();
	
	public void setOrderByExpr(String orderBy);
	
	public void addQFilters(QFilter filter);
	
	public List<QFilter> getQFilters();
	
	public void setQFilters(List<QFilter> filters);
	
	public List<ListField> getListFields();
	
	public void setListFields(List<ListField> listFields);
	
	/**
	 * Returns a new empty list on each call, and the default setPKFields discards its argument, so
	 * key fields set on an implementation that does not override both are lost.
	 */
	default List<ListField> getPKFields() {
		return new ArrayList<>();
	}
	
	default void setPKFields(List<ListField> pkFields) {
	}

	default List<ListField> getKeyFields() {
		return new ArrayList<>();
	}
	
	default void setKeyFields(List<ListField> keyFields) {
	}
	
	public EntityType getEntityType();
	
	public void setEntityType(EntityType entityType);
	
	public void setParam(List<SqlParameter> parameters);

	/**
	 * Returns null rather than an empty list, so callers must check for null before iterating.
	 */
	default public List<IDataEntityType> getDataEntityTypes() {
		return null;
	};

	default public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
	};

	@SdkInternal
	public void setListUserOption(ListUserOption listUserOption);
	
	public void setMaxReturnData(int maxReturnData);
	/**
	 * The row cap defaults to 100000; setMaxReturnData is abstract, so an implementation that
	 * stores a new cap must also override this getter for the cap to take effect.
	 */
	default public int getMaxReturnData() {
		return 100000;
	}
	
	default public void setForceSqlQuery(boolean forceSqlQuery) {
	}
	default public boolean isForceSqlQuery() {
		return false;
	}
	/**
	 * 获取要查询显示的字段集合，实际的查询字段集合中包括了按行行号进行数据处理或者排序等造成的影响字段
	 */
	default public List<ListField> getVisibleSelectFieldList(){
		return new ArrayList<>();
	}
	
	@SdkInternal
	default public void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList) {
	}
	
	/**
	 * Null unless an implementation overrides both accessors; the default setter ignores the
	 * builder.
	 */
	default public QueryBuilder getQueryBuilder() {
	    return null;
	}
	
	default public void setQueryBuilder(QueryBuilder qb) {
	}

	/**
	 * A new empty ListUserOption is returned on each call; the matching setter is abstract and
	 * marked internal, so an implementation that keeps the option must override this too.
	 */
	default ListUserOption getListUserOption(){return new ListUserOption();}

	default boolean isNeedResum() {
		return false;
	}

	/**
	 * 返回是否自定义的列表数据提供者，默认false
	 */
	default boolean isCustomListDataProvider() {
		return false;
	}

	default void setDefaultOrder(boolean useFixedOrder) {
	}

	@SdkInternal
	default void setCustomListDataProvider(boolean isCustomListDataProvider) {
	}
}
