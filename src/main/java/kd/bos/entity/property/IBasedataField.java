/*
 * Declares the contract for a property that references base data, with defaults that turn filter
 * metadata configured on a bill into query filters. buildCoreFilter and buildCoreFilterByString
 * first resolve the referenced entity id from the model, then load that entity's metadata and the
 * FilterCondition stored for this field. They pass both to getFilterBuilder, which binds condition
 * values from the model. getBaseDataControlOrgQFilter resolves a control organization, falling
 * back to the bill's main organization, and asks the model's base data service for a lookup
 * filter. The four-argument getF7InnerFilters collects the list filter, the approval filter, the
 * overridable two-argument hook and a special data-permission filter, in that order.
 * fixComplexType walks up to the owning main entity and copies the complex or item type of the
 * same-named property from the cached reference entity type.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.RefEntityTypeCache;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.ModelTypeFilterValueSetter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.IBaseDataService;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 基础资料属性
 */
@SdkPublic
public interface IBasedataField extends IFieldHandle {

	/**
	 * Returns null unless overridden; getFilterCondition, getF7InnerFilters and fixComplexType use
	 * this value as the key when they look up filter metadata and properties.
	 */
	default String getName() {
		return null;
	}

	/**
	 * Property key of the controlling organization; getBaseDataControlOrgQFilter treats a blank
	 * value as "use the bill's main organization".
	 */
	String getOrgProp();

	/**
	 * 获取基础资料标识
	 */
	default String getBaseEntityId() {
		return null;
	}

	default String getDisplayProp() {
		return "name";
	}

	default String getNumberProp() {
		return "number";
	}
	
	/**
	 * 根据显示字段获取属性
	 */
	default IDataEntityProperty getDispProp(){
		return null;
	}

	/**
	 * 根据数据模型获取基础资料标识，默认取 {@link #getBaseEntityId()}
	 * 
	 * @param dataModel
	 */
	default String getBaseEntityId(IDataModel dataModel) {
		// The default ignores the model; override it when the referenced entity depends on the
		// current data.
		return this.getBaseEntityId();
	}
	
	/**
	 * 支持基础资料单据属性的复杂类型获取
	 */
	default IDataEntityType getComplexType() {
		return null;
	}

	/**
	 * A ListColumnDescBuilder seeded with this field does the work, so list columns follow
	 * whatever display and number properties this field reports.
	 */
	default AbstractColumnDesc getListColumnDesc(ListField col) {
		ListColumnDescBuilder listColumnDescBuilder = new ListColumnDescBuilder(this);
		return listColumnDescBuilder.createColumnDesc(col);
	}

	/**
	 * 基础资料属性过滤条件
	 * 
	 * @param dataModel
	 *            当前模型
	 * @return 基础资料分录过滤条件
	 */
	default FilterCondition getFilterCondition(IDataModel dataModel) {
		// Metadata is keyed by the bill entity name plus this field's name; a null result makes
		// both build methods skip filter construction.
		return EntityMetadataCache.getBaseDataFieldFilterMeta(dataModel.getDataEntityType().getName(),
				this.getName());
	}
	
	/**
	 * 将数据模型的基础资料过滤条件转化成核心层Filter。
	 * <p>
	 * 与<code>getFilterCondition</code> 方法配合使用
	 * 
	 */
	@KSMethod
	default FilterBuilder buildCoreFilter(IDataModel dataModel) {
		String baseEntityId = getBaseEntityId(dataModel);
		// A blank entity id returns null rather than an empty builder, so callers of
		// buildCoreFilter must check for null.
		if (StringUtils.isBlank(baseEntityId)) {
			return null;
		}
		MainEntityType dataType = EntityMetadataCache.getDataEntityType(baseEntityId);
		FilterCondition filterCondition = getFilterCondition(dataModel);
		FilterBuilder filterBuilder = null;
		// Without a configured condition the result stays null even when the entity id is valid;
		// buildFilter must run before the builder's QFilter is read.
		if (filterCondition != null) {
			filterBuilder = getFilterBuilder(dataModel, dataType, filterCondition);
			filterBuilder.buildFilter();
		}
		return filterBuilder;
	}
	
	/**
     	 * 将数据模型的基础资料过滤条件转化成核心层Filter。
    	 *
    	 * @param dataModel
     	 */
	@KSMethod
	default List<QFilter> buildCoreFilterByString(IDataModel dataModel) {
		// The list is never null: it is empty when the entity id is blank, when no condition
		// exists, or when the builder yields no QFilter.
		List<QFilter> qFilters = new ArrayList<>();

		String baseEntityId = getBaseEntityId(dataModel);
		if (StringUtils.isBlank(baseEntityId)) {
			return qFilters;
		}
		MainEntityType dataType = EntityMetadataCache.getDataEntityType(baseEntityId);
		FilterCondition filterCondition = getFilterCondition(dataModel);
		if (filterCondition != null) {
			FilterBuilder filterBuilder = getFilterBuilder(dataModel, dataType, filterCondition);
			filterBuilder.buildFilter();
			if (filterBuilder.getQFilter() != null) {
				qFilters.add(filterBuilder.getQFilter());
			}
		}
		// The trace span is closed by try-with-resources and records the resulting filters only
		// when realtime tracing is on.
		try (EntityTraceSpan span = EntityTracer.create("kd.bos.entity.property.IBasedataField",
			"buildBaseDataPropertyQFiltersWithoutControlOrgFilter");) {
			if (span.isRealtime()) {
				span.addLocaleTag("coreFilters", qFilters.toString());
				span.addLocaleTag("coreFilters", qFilters.toString());
			}
		}
		return qFilters;
	}

	/**
	 * Shared by both build methods. The ModelTypeFilterValueSetter pulls condition values from the
	 * current model, and base data ids in the condition are parsed.
	 */
	@NotNull
	static FilterBuilder getFilterBuilder(IDataModel dataModel, MainEntityType dataType,
			FilterCondition filterCondition) {
		FilterBuilderParameter filterBuilderParameter = new FilterBuilderParameter(dataType, filterCondition)
				.setFilterValueSetter(new ModelTypeFilterValueSetter(dataModel)).setNeedParseBaseDataIds(true);
		return new FilterBuilder(filterBuilderParameter);
	}

	/**
	 * <pre>
	 * 	是否显示使用率，默认是true
	 * 	false代表在列表搜索条和单据界面不展示使用率。
	 * </pre>
	 */
	default boolean isShowUsed() {
		return true;
	}

	/**
	 * <pre>
	 *  取基本资料过滤条件，以控制组织（未设置时取主组织）作用基础资料
	 * 	注：不会组合用户自定义分录上配置的F7界面过滤条件。
	 * </pre>
	 */
	default QFilter getBaseDataControlOrgQFilter(IDataModel dataModel, String baseEntityId) {
		return getBaseDataControlOrgQFilter(dataModel, baseEntityId, null);
	}

	/**
	 * <pre>
	 *  取基本资料过滤条件，以控制组织（未设置时取主组织）作用基础资料
	 * 	注：不会组合用户自定义分录上配置的F7界面过滤条件。
	 * </pre>
	 */
	default QFilter getBaseDataControlOrgQFilter(IDataModel dataModel, String baseEntityId, QFilter filter) {
		MainEntityType billEntityType = dataModel.getDataEntityType();
		String controlOrgProp = this.getOrgProp();
		String mainOrgProp = billEntityType.getMainOrg();
		// Example: with a blank org property and a main org of "org", the value of "org" is read.
		// If it holds an object with primary key 100L, the lookup filter is built for organization
		// 100.
		if (StringUtils.isBlank(controlOrgProp)) {
			controlOrgProp = mainOrgProp;
		}
		if (StringUtils.isNotBlank(controlOrgProp)) {
			DynamicObject mainOrgObj = (DynamicObject) dataModel.getValue(controlOrgProp);
			if (mainOrgObj != null && mainOrgObj.getPkValue() != null) {
				// The primary key is cast to Long, so the organization entity must use a long key
				// or this line throws ClassCastException.
				long orgID = (Long) mainOrgObj.getPkValue();
				IBaseDataService baseDataService = (IBaseDataService) dataModel.getService(IBaseDataService.class);
				return baseDataService.getLookUpListFilter(baseEntityId, orgID, filter);
			}
		}
		// Returns null when neither an org property nor a main org is set, or when the org value
		// or its key is empty.
		return null;
	}

	/*
	 * 获取引用属性的客户端类型，找不到时返回text
	 */
	default String getClientType(String prop) {
		if (this instanceof IDataEntityProperty) {
			IDataEntityProperty iProp = (IDataEntityProperty)this;
			FieldProp fprop = EntityTypeUtil.getFieldProp(prop, (EntityType) iProp.getParent(), false);
			if (fprop != null) {
				return fprop.getClientType();
			}
		}
		return "text";
	}

	/*
	 * 获取F7过滤条件 复写此方法实现单据上自定义的F7过滤条件
	 */
	default List<QFilter> getF7InnerFilters(String pageId, String propKey){
		// Hook for bill-specific F7 filters; the four-argument variant calls it with formId as
		// pageId and entityId as propKey and appends whatever it returns.
		return new ArrayList<>(0);
	}


	/** 获取权限管控F7过滤条件
	 *
	 * @param appId 应用id
	 * @param formId 页面id
	 * @param entityId 实体id
	 * @param isList 是否列表
	 */
	default List<QFilter> getF7InnerFilters(String appId, String formId, String entityId, boolean isList) {
		List<QFilter> filters = new ArrayList<>(10);
		// 单据上Basedata类型属性配置的过滤条件
		QFilter basedataFilter = null;
		// The condition is looked up under the given entity id and this field's name, while the
		// target type comes from getComplexType, which must be non-null here.
		FilterCondition fc = EntityMetadataCache.getBaseDataFieldFilterMeta(entityId, getName());
		MainEntityType dt = EntityMetadataCache.getDataEntityType(getComplexType().getName());
		// The configured filter is applied only in a list context and only when the condition is
		// flagged for lists.
		if ( isList && fc != null && fc.isForList()) {
			FilterBuilder filterBuilder = new FilterBuilder(dt, fc);
			filterBuilder.buildFilter();
			QFilter qfs = filterBuilder.getQFilter();
			if (qfs != null ) {
				basedataFilter = filterBuilder.getQFilter();
			}
		}
		if (basedataFilter != null) {
			filters.add(basedataFilter);
		}
		//获取审核条件
		QFilter approveFilter =  PermissionFilterUtil.getApprovedFilter(dt);
		if (approveFilter != null) {
			filters.add(approveFilter);
		}
		// 用户重写
		filters.addAll(getF7InnerFilters(formId, entityId));
		// 特殊数据权限过滤条件
		QFilter sdkFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId, getBaseEntityId(), "view");
		if( sdkFilter != null) {
			filters.add(sdkFilter);
		}
		return filters;
	}
	
	/**
	 * 为了做基础资料虚拟属性的处理 把基础资料真实属性的复杂类型给虚拟属性赋值，这样可以做到和真实属性的实体一致
	 */
	@Deprecated
	default void fixComplexType() {
		RefEntityType refEntityType = null;
		// Only DynamicProperty instances can locate their main entity; for other implementations
		// refEntityType stays null and nothing changes.
		if ((this instanceof DynamicProperty)) {
			MainEntityType mainEntityType = null;
			IDataEntityType parent = ((DynamicProperty) this).getParent();
			if (parent instanceof MainEntityType)
				mainEntityType = (MainEntityType) parent;
			else if ((parent instanceof EntryType) && !(parent instanceof SubEntryType)) {
				IDataEntityType parent1 = parent.getParent();
				if ((parent1 instanceof MainEntityType))
					mainEntityType = (MainEntityType) parent1;
			} else if ((parent instanceof SubEntryType)) {
				IDataEntityType parent1 = parent.getParent().getParent();
				if ((parent1 instanceof MainEntityType)) {
					mainEntityType = (MainEntityType) parent1;
				}
			}
			if (mainEntityType != null)
				refEntityType = RefEntityTypeCache.getRefEntityType(mainEntityType.getName(), true);
		}
		// Complex properties receive the referenced property's complex type and collection
		// properties receive its item type; a missing same-named property leaves this one
		// unchanged.
		if ((refEntityType != null) && ((this instanceof DynamicComplexProperty))) {
			DynamicComplexProperty property = (DynamicComplexProperty) refEntityType.findProperty(getName());
			if (property != null) {
				((DynamicComplexProperty) this).setComplexType(property.getComplexType());
			}
		} else if ((refEntityType != null) && ((this instanceof DynamicCollectionProperty))) {
			DynamicCollectionProperty property = (DynamicCollectionProperty) refEntityType.findProperty(getName());
			if (property != null)
				((DynamicCollectionProperty) this).setItemType(property.getItemType());
		}
	}
}
