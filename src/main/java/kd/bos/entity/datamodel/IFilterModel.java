/*
 * Contract for the model behind a filter panel. It holds the main entity type, form id and sort
 * object, and it lists, loads, saves, updates, shares and deletes personal, shared and F7 filter
 * schemes. It also turns raw scheme input, given as lists of field-to-values maps, into
 * FilterParameter and OrderByParameter objects. The F7 list and update methods and the two-list
 * getSchemeFilterParameter have defaults, so implementations may leave them out.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SortObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 功能描述:过滤方案封装模型                 
 *                                          
 */
@SdkPublic
public interface IFilterModel {
	/**
	 * The context is set on the model through this setter.
	 */
	void setFilterModelContext(FilterModelContext modelContext);

	boolean isContainMainOrg();

	boolean isMainOrgNoLimit();

	/**
	 * 方法描述:是否包含单据状态             
	 */
	boolean isContainBillStatus();

	/**
	 * 方法描述:是否包含使用状态             
	 */
	boolean isContainUsedStatus();

	/**
	 * Entity type whose fields the schemes filter on.
	 */
	MainEntityType getDataType();

	void setDataType(MainEntityType dataType);

	/**
	 * 方法描述:获取formId            
	 */
	String getFormId();

	/**
	 * 方法描述:设置formId            
	 */
	void setFormId(String formId);

	SortObject getSortObject();

	void setSortObject(SortObject sortObject);

	/**
	 * 方法描述:获取过滤方案列表            
	 */
	List<FilterScheme> getSchemeList();

	/**
	 * 方法描述:f7获取过滤方案列表            
	 */
	default List<FilterScheme> getF7SchemeList() {
		// The default returns a new empty list, so callers get an empty list rather than null when
		// an implementation has no F7 schemes.
		return new ArrayList<>();
	}

	FilterScheme getScheme(String schemeId);

	/**
	 * 方法描述:获取共享方案列表            
	 */
	List<FilterScheme> getSharedSchemeList();

	/**
	 * 方法描述:f7获取共享方案列表            
	 */
	default List<FilterScheme> getF7SharedSchemeList() {
		// Like getF7SchemeList, the default is a fresh empty list.
		return new ArrayList<>();
	}

	Long getSharedSchemeId(String paramString);

	void clearScheme();

	/**
	 * 方法描述:获取过滤方案列表，包含共享过滤方案列表            
	 */
	List<FilterScheme> getAllSchemeList();

	boolean isExistsScheme(String schemeId);

	/**
	 * 方法描述:加载过滤方案到模型            
	 */
	void loadInitDefaultScheme();

	/**
	 * 方法描述:加载列表过滤方案            
	 */
	FilterScheme load(String schemeId);

	/**
	 * 方法描述:保存个人过滤方案到后台            
	 */
	boolean saveScheme(FilterScheme scheme, StringBuilder paramStringBuilder);

	/**
	 * 方法描述:更新个人过滤方案到后台            
	 */
	boolean updateScheme(String schemeId, boolean isDefault, StringBuilder msg);

	/**
	 * 方法描述:更新f7过滤方案到后台            
	 */
	default boolean updateF7Scheme(String SchemeId, boolean isDefault,
			StringBuilder msg) {
		// The default writes nothing and reports false.
		return false;
	}

	/**
	 * 方法描述:删除过滤方案            
	 */
	boolean deleteScheme(String schemeId, StringBuilder msg);

	/**
	 * 方法描述:取消共享，即删除共享用户            
	 */
	boolean deleteShareUser(String schemeId, StringBuilder msg);

	/**
	 * 方法描述:快速过滤条件组装            
	 */
	FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> schemeFilterList);

	/**
	 * 方法描述:常用过滤条件组装            
	 */
	FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> schemeFilterList);

	/**
	 * 方法描述:过滤方案过滤条件组装            
	 */
	FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList);

	/**
	 * The default ignores schemeAndFilterList and builds the parameter from schemeFilterList
	 * alone.
	 */
	default FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList,
			List<Map<String, List<Object>>> schemeAndFilterList) {
		return getSchemeFilterParameter(schemeFilterList);
	}

	/**
	 * Builds sort order from the same list-of-maps shape used for the filter parameters.
	 */
	OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> schemeVoList);

	FilterObject getFilterObject();

	List<Long> getSelectedMainOrgIds();

	Map<String, Object> getSelectedValues();

	/**
	 * Compare types allowed for each field key.
	 */
	Map<String, List<CompareType>> getFieldCompareTypeMap();

	void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap);

	/**
	 * 方法描述:根据方案id获取共享方案表            
	 */
	Map<String, String> getShareSchemeByIdList(List<String> schemeIdList, Long userId);

	void insertShareScheme4Fixed(String schemeId, Long createorId);

	/**
	 * 方法描述:获取共享方案表            
	 */
	Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIdList);

	/**
	 * 方法描述:更新默认过滤方案，共享或个人都会更新
	 */
	void setDefaultScheme(boolean isDefault, String schemeId);
}
