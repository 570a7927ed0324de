/*
 * Collects the filter state of one report query: plain property filter items, flex-field items,
 * column-header items, per-entity common QFilters, per-list query-only filter and sort options, a
 * fast filter, other-entry filters and base-data permission filters. addFilterItem records each
 * item both in an ordered list and in a map keyed by property name. The typed getters read the
 * first item for a property and convert its value with ObjectConverter. getHeadFilters and
 * addCommFilter turn stored conditions into QFilter objects, while clone copies only the plain
 * items and toString joins them with " AND ".
 */
package kd.bos.entity.report;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.report.parser.IParser;
import kd.bos.entity.report.parser.QFilterParserFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件
 *
 */
@SdkPublic
public class FilterInfo implements Serializable {

    private static final long serialVersionUID = -1669407329080270964L;

    /**
     * 列过滤智能匹配表头
     *
     * @return
     */
    public List<QFilter> getHeadFilters() {
        // Each header item is converted by a parser chosen by its compare type, giving one QFilter
        // per item in list order.
        List<QFilter> headFilters = new ArrayList<>();
        for (FilterItemInfo item : tableHeadFilterItems) {
            IParser parser = QFilterParserFactory.createQFilterProcessor(item.getCompareType());
            QFilter qfilter = parser.buildQFilterByFilterItem(item);
            headFilters.add(qfilter);
        }
        return headFilters;
    }

    /**
     * 列过滤表头条件
     *
     * @return
     */
    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadFilterItems;
    }

    /**
     * 列过滤表头条件
     *
     * @param tableHeadFilterItems
     */
    public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
        this.tableHeadFilterItems = tableHeadFilterItems;
    }

    /**
     * 仅查数才生效的排序和过滤
     *
     * @param reportListKey
     * @return
     */
    public Col2ndFilterOption getCol2ndFilterOption(String reportListKey) {
        // Returns null for a blank key, and also for a key that has no stored option.
        if (StringUtils.isBlank(reportListKey)) {
            return null;
        }
        return col2ndFilterOptions.get(reportListKey);
    }

    /**
     * 复制仅查询时的过滤条件
     *
     * @param src
     */
    public void copyCol2ndFilterOption(FilterInfo src) {
        // The new map holds the same option objects as src, so later puts or removes on either map
        // leave the other alone, but the Col2ndFilterOption instances themselves are shared.
        this.col2ndFilterOptions = new HashMap<String, Col2ndFilterOption>(src.col2ndFilterOptions);
    }

    /**
     * 添加单独的过滤和排序
     *
     * @param reportListKey
     * @param col2ndFilterOption
     */
    public void setCol2ndFilterOption(String reportListKey, Col2ndFilterOption col2ndFilterOption) {
        if (StringUtils.isBlank(reportListKey)) {
            return;
        }
        // Passing null removes the option for that key instead of storing a null value.
        if (col2ndFilterOption == null) {
            col2ndFilterOptions.remove(reportListKey);
        } else {
            col2ndFilterOptions.put(reportListKey, col2ndFilterOption);
        }
    }

    public void setFastFilter(FastFilter fastFilter) {
        this.fastFilter = fastFilter;
    }

    public FastFilter getFastFilter() {
        return fastFilter;
    }

    private List<QFilter> qFilters = new ArrayList<>();

    /**
     * 报表过滤QFilter
     *
     * @param qFilters
     */
    @JsonIgnore
    @KSMethod
    public void setQFilters(List<QFilter> qFilters) {
        // Clears the existing list in place and copies in the non-null filters. A list obtained
        // earlier from getQFilters therefore shows the new contents, the caller's list is not
        // kept, and a null argument simply empties the list.
        this.qFilters.clear();
        if (null != qFilters) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    this.qFilters.add(qFilter);
                }
            }
        }
    }

    /**
     * 报表过滤QFilter
     *
     * @return
     */
    @JsonIgnore
    public List<QFilter> getQFilters() {
        return this.qFilters;
    }

    /**
     * 添加过滤项
     *
     * @param propName 属性名称
     * @param value    属性值
     */
    public void addFilterItem(String propName, Object value) {
        this.addFilterItem(propName, value, "=");
    }

    /**
     * 添加过滤项
     *
     * @param defaultFilterList
     */
    @SuppressWarnings("unchecked")
    public void addDefaultFilters(List<Map<String, List<Object>>> defaultFilterList) {
        // Each map needs a "FieldName" and a "Compare" list holding strings, plus a "Value" list.
        // Only the first value is used, so a multi-value entry is cut to its first element; a
        // missing key or a non-string entry throws.
        for (Map<String, List<Object>> defaultFilter : defaultFilterList) {
            String fieldName = (String) defaultFilter.get("FieldName").get(0);
            String compare = (String) defaultFilter.get("Compare").get(0);
            List<Object> value = defaultFilter.get("Value");
            this.addFilterItem(fieldName, value.get(0), compare);
        }
    }

    /**
     * 添加过滤项
     *
     * @param propName 属性名称
     * @param dateEnum DateEnum类型
     */
    public void addDateEnumFilterItem(String propName, DateEnum dateEnum) {
        this.addFilterItem(propName, dateEnum.getValue(), "=");
    }

    /**
     * 添加过滤项
     *
     * @param propName    属性名称
     * @param value       属性值
     * @param compareType 比较类型
     */
    public void addFilterItem(String propName, Object value, String compareType) {
        // Items are kept twice. filterItems keeps insertion order for clone and toString, and
        // filterItemMap groups items by property name for lookups. Adding a property name a second
        // time adds a second item instead of replacing the first.
        FilterItemInfo filterItem = new FilterItemInfo(propName, value, compareType);
        this.filterItems.add(filterItem);

        List<FilterItemInfo> items = this.filterItemMap.get(propName);
        if (items == null) {
            items = new ArrayList<FilterItemInfo>();
            this.filterItemMap.put(propName, items);
        }
        items.add(filterItem);
    }
    /**
     * 添加公共过滤
     *
     * @param entityId      实体Id
     * @param filter        公共过滤条件
     * @param timeService   
     * @param userService
     */
    public void addCommFilter(String entityId, FilterCondition filter, ITimeService timeService, IUserService userService) {
        // The QFilter is built from the entity metadata and the condition, using the time and user
        // services set on the builder before buildFilter runs. A later call for the same entityId
        // replaces the stored filter.
        MainEntityType entity = EntityMetadataCache.getDataEntityType(entityId);
        FilterBuilder builder = new FilterBuilder(entity, filter);
        builder.setTimeService(timeService);
        builder.setUserService(userService);
        builder.buildFilter();
        this.commFilters.put(entityId, builder.getQFilter());
    }

    /**
     * 获取某一个实体的公共过滤
     *
     * @param entityId 实体Id
     * @return 某一个实体的公共过滤
     */
    public QFilter getCommFilter(String entityId) {
        return this.commFilters.get(entityId);
    }

    /**
     * 获取所有公共过滤条件
     *
     * @return 公共过滤条件
     */
    @Deprecated
    public Map<String, List<QFilter>> getCommFilters() {
        // Wraps each entity's single QFilter in a one-element list inside a new map, so changes to
        // the returned map do not reach the stored filters.
        Map<String, List<QFilter>> filterMap = new HashMap<String, List<QFilter>>(32);
        for (Map.Entry<String, QFilter> entry : this.commFilters.entrySet()) {
            QFilter filter = entry.getValue();
            List<QFilter> filters = new ArrayList<QFilter>(1);
            filters.add(filter);
            filterMap.put(entry.getKey(), filters);
        }
        return filterMap;
    }

    /**
     * 获取所有公共过滤条件
     *
     * @return 公共过滤条件
     */
    public Map<String, QFilter> getCommFilter() {
        // Returns the live map, so changes made through it alter this object's common filters.
        return this.commFilters;
    }

    /**
     * 设置公共过滤条件
     *
     * @param commFilters 公共过滤条件
     */
    public void setCommFilter(Map<String, QFilter> commFilters) {
        this.commFilters = commFilters;
    }

    /**
     * 获取所有过滤项
     *
     * @return 过滤项
     */
    public List<FilterItemInfo> getFilterItems() {
        return this.filterItems;
    }

    /**
     * 是否包含指定属性的过滤项
     *
     * @param propName 属性名称
     * @return true or false
     */
    public boolean containProp(String propName) {
        return this.filterItemMap.containsKey(propName);
    }

    /**
     * 获得弹性域参数
     *
     * @return 弹性域参数
     */
    public List<FilterItemInfo> getFlexFilterItems() {
        return flexFilterItems;
    }

    /**
     * 设置弹性域参数
     *
     * @param flexFilterItems 弹性域参数
     */
    public void setFlexFilterItems(List<FilterItemInfo> flexFilterItems) {
        this.flexFilterItems = flexFilterItems;
    }

    /**
     * 指定属性名称的过滤值
     *
     * @param propName 属性名称
     * @return 指定属性名称的过滤值
     */
    public Object getValue(String propName) {
        // Goes through getFilterItem, so when a property has several items only the first item's
        // value is returned; the result is null when the property has no item.
        FilterItemInfo item = this.getFilterItem(propName);
        if (item == null) {
            return null;
        }
        return item.getValue();
    }

    public String getString(String propertyName) {
        return this.get(propertyName, String.class);
    }

    public int getInt(String propertyName) {
        return this.get(propertyName, Integer.class);
    }

    public long getLong(String propertyName) {
        // A DynamicObject value yields its primary key, and the cast requires that key to be a
        // Long. Any other value goes through ObjectConverter.
        Object val = this.getValue(propertyName);
        if (val instanceof DynamicObject) {
            return ((Long) (((DynamicObject) val).getPkValue())).longValue();
        }
        return this.get(propertyName, Long.class);
    }

    public boolean getBoolean(String propertyName) {
        return this.get(propertyName, Boolean.class);
    }

    public BigDecimal getBigDecimal(String propertyName) {
        return this.get(propertyName, BigDecimal.class);
    }

    public Date getDate(String propertyName) {
        return this.get(propertyName, Date.class);
    }

    public DynamicObject getDynamicObject(String propertyName) {
        return this.get(propertyName, DynamicObject.class);
    }

    @SuppressWarnings("unchecked")
    public DynamicObjectCollection getDynamicObjectCollection(String propertyName) {
        return this.get(propertyName, DynamicObjectCollection.class);
    }

    /**
     * The result of ObjectConverter.convert is cast unchecked to the requested type; how the value
     * is converted is left to that converter.
     */
    private <T> T get(String propertyName, Class<T> cls) {
        return (T) ObjectConverter.convert(this.getValue(propertyName), cls);
    }

    /**
     * 根据属性名称获取过滤项
     *
     * @param propName 属性名称
     * @return 过滤项
     */
    public List<FilterItemInfo> getFilterItems(String propName) {
        return this.filterItemMap.get(propName);
    }

    /**
     * 根据属性名称获取过滤项 注意:如果该属性名称存在多个过滤条件，那么返回第一个
     *
     * @param propName 属性名称
     * @return 过滤项
     */
    public FilterItemInfo getFilterItem(String propName) {
        List<FilterItemInfo> propFilterItems = this.filterItemMap.get(propName);
        if (propFilterItems == null || propFilterItems.isEmpty()) {
            return null;
        }

        return propFilterItems.get(0);
    }

    @Override
    public FilterInfo clone() {
        // Rebuilds only the plain filter items through addFilterItem, so both the list and the map
        // are refilled. Flex, header, common, fast, query-only, other-entry and permission filters
        // are not copied and start at their defaults.
        FilterInfo filter = new FilterInfo();
        for (FilterItemInfo item : this.filterItems) {
            filter.addFilterItem(item.getPropName(), item.getValue(), item.getCompareType());
        }
        return filter;
    }

    @Override
    public String toString() {
        // Joins the items' own string forms with " AND ": two items A and B give "A AND B", and no
        // items give an empty string.
        StringBuilder oql = new StringBuilder();
        for (FilterItemInfo item : this.filterItems) {
            if (oql.length() > 0) {
                oql.append(" AND ");
            }
            oql.append(item);
        }
        return oql.toString();
    }

    private List<FilterItemInfo> filterItems = new ArrayList<FilterItemInfo>();

    private List<FilterItemInfo> flexFilterItems = new ArrayList<FilterItemInfo>();

    /**
     * Lists each property name's items in insertion order. Only addFilterItem keeps this map in
     * step with filterItems, so changing the list returned by getFilterItems leaves this map
     * unchanged.
     */
    private Map<String, List<FilterItemInfo>> filterItemMap = new HashMap<String, List<FilterItemInfo>>();

    private Map<String, QFilter> commFilters = new HashMap<String, QFilter>();

    private FastFilter fastFilter;

    // 放列头部的过滤条件
    private List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();

    // 仅查数才生效的过滤条件
    private Map<String,Col2ndFilterOption> col2ndFilterOptions = new HashMap(1);

    /**
     * 过滤其他分录
     */
    private Map<String, List<Object>> otherEntryFilter = new HashMap<>();

    public Map<String, List<Object>> getOtherEntryFilter() {
        return otherEntryFilter;
    }

    public void setOtherEntryFilter(Map<String, List<Object>> otherEntryFilter) {
        this.otherEntryFilter = otherEntryFilter;
    }

    /**
     * 基础资料的权限过滤对象
     */
    private List<ReportBaseDataFilterInfo> bdRightQFilters;

    public List<ReportBaseDataFilterInfo> getBdRightQFilters() {
        return bdRightQFilters;
    }

    public void addBdRightQFilters(ReportBaseDataFilterInfo info) {
        // Ignores null info, a blank field key or an empty filter list. The list is created on the
        // first accepted add, so getBdRightQFilters returns null until then.
        if (info != null && StringUtils.isNotBlank(info.getFieldKey()) && !CollectionUtils.isEmpty(info.getQFilters())) {
            if (this.bdRightQFilters == null) {
                bdRightQFilters = new ArrayList<>(10);
            }
            this.bdRightQFilters.add(info);
        }
    }
}
