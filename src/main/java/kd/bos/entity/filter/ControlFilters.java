/*
 * Turns the key/value collections sent from a list page into lookups of filter values by field
 * name. The two-argument constructor merges fast-filter values per field. For the other filters it
 * builds one ControlFilter per first FieldName and records it in both the single-entry map and the
 * per-field list map, keeping the last one handled as current. The one-argument constructor copies
 * each key's list as it is. getFastFilter returns null for an unknown field, while getFilter
 * returns an empty list.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Filter for control page filter.
 * 
 */
@SdkPublic
public class ControlFilters {
	/**
	 * 快速过滤
	 */
	private Map<String, List<Object>> fastFilters = new HashMap<>(16);

	/**
	 * 按字段的过滤
	 */
	private Map<String, ControlFilter> filters = new HashMap<String, ControlFilter>(16);

	/**
	 * 按字段的过滤列表
	 */
	private Map<String, List<ControlFilter>> filtersListMap = new HashMap<>(16);

	/**
	 * 过滤方案关系
	 */
	private List<Map<String, List<Object>>> andFilter;

	/**
	 * Search text.
	 */
	private String searchText;

	/**
	 * 当前的过滤方案
	 */
	private ControlFilter currentControlFilter;

	public List<Map<String, List<Object>>> getAndFilter() {
		return andFilter;
	}

	public void setAndFilter(List<Map<String, List<Object>>> andFilter) {
		this.andFilter = andFilter;
	}

	/**
	 * Get search text.
	 * 
	 * @return search value for quick filter.
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * 设置查询文本
	 * 
	 * @param searchText
	 *            查询文本
	 */

	@SdkInternal
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	@Deprecated
	public Map<String, ControlFilter> getFilters() {
		return filters;
	}

	public Map<String, List<ControlFilter>> getFiltersListMap() {
		return filtersListMap;
	}

	public ControlFilter getCurrentControlFilter() {
		return currentControlFilter;
	}

	/**
	 * Scans in order and returns the first matching key's list itself, not a copy; a missing key
	 * yields a new empty list, so callers never get null.
	 */
	private List<Object> getFilterKeyValueByKey(FilterKeyValueCollection filterKeyValueCollection, String key) {
		for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
			if (key.equals(filterKeyValue.getKey())) {
				return filterKeyValue.getValue();
			}
		}
		return new ArrayList<>();
	}

	private List<Object> getFilerId(FilterKeyValueCollection filterKeyValueCollection) {
		return getFilterKeyValueByKey(filterKeyValueCollection, "Id");
	}

	private List<Object> getFilerValue(FilterKeyValueCollection filterKeyValueCollection) {
		return getFilterKeyValueByKey(filterKeyValueCollection, "Value");
	}

	private List<Object> getFilerName(FilterKeyValueCollection filterKeyValueCollection) {
		return getFilterKeyValueByKey(filterKeyValueCollection, "FieldName");
	}

	private List<Object> getCompare(FilterKeyValueCollection filterKeyValueCollection) {
		return getFilterKeyValueByKey(filterKeyValueCollection, "Compare");
	}

	@SdkInternal
	public ControlFilters(FilterKeyValueCollections fastFilterValues, FilterKeyValueCollections otherFilterValues) {
		for (FilterKeyValueCollection filterKeyValueCollection : fastFilterValues.getFilterValueCollection()) {
			List<Object> fieldNames = getFilerName(filterKeyValueCollection);
			List<Object> value = getFilerValue(filterKeyValueCollection);
			for (Object fieldName : fieldNames) {
				// A field named in several collections gets their values joined: "name" with [a]
				// and then [b] ends as [a, b].
				if (fastFilters.containsKey(fieldName.toString())) {
					List<Object> fastFilter = fastFilters.get(fieldName.toString());
					fastFilter.addAll(value);
					fastFilters.put(fieldName.toString(), fastFilter);
				} else {
					// Copies the values so later addAll calls do not change the source
					// collection's list.
					fastFilters.put(fieldName.toString(), new ArrayList<>(value));
				}

			}
		}
		for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection()) {
			List<Object> fieldNames = getFilerName(filterKeyValueCollection);
			List<Object> ids = getFilerId(filterKeyValueCollection);
			List<Object> value = getFilerValue(filterKeyValueCollection);
			List<Object> compare = getCompare(filterKeyValueCollection);

			// Collections without a FieldName entry are skipped, and only the first field name
			// counts.
			if (!fieldNames.isEmpty()) {

				String fieldName = fieldNames.get(0).toString();
				ControlFilter controlFilter = filters.get(fieldName);

				List<ControlFilter> controlFilterList = filtersListMap.get(fieldName);

				// A repeated field adds to the existing filter: ids when the name ends with "id"
				// (a plain suffix test, as in "org.id"), otherwise values.
				if (controlFilter != null) {
					if (fieldName.endsWith("id")) {
						controlFilter.getValue().addAll(ids);
					} else {
						controlFilter.getValue().addAll(value);
					}
					filters.put(fieldName, controlFilter);
				} else {
					controlFilter = createControlFilter(ids, value, compare, fieldName);
					filters.put(fieldName, controlFilter);
				}

				if (controlFilterList == null) {
					controlFilterList = new ArrayList<>(10);
				}
				// The list holds the shared instance, so a field seen twice lists the same merged
				// ControlFilter twice.
				controlFilterList.add(controlFilter);
				filtersListMap.put(fieldName, controlFilterList);

				// 记录最后处理的过滤方案
				currentControlFilter = controlFilter;

			}
		}
	}

	// 以".id"结尾的字段优先取Id值，没有Id值时取Value值
	private static ControlFilter createControlFilter(List<Object> ids, List<Object> value, List<Object> compare,
			String fieldName) {
		// "org.id" with ids [1] and values [x] gives [1], and with no ids it gives [x]; "orgid"
		// has no dot, so it uses the values.
		String[] split = fieldName.split("\\.");
		boolean isId = split.length > 1 && "id".equals(split[split.length - 1]);
		ControlFilter controlFilter = new ControlFilter(fieldName,
				new ArrayList<Object>(isId ? !ids.isEmpty() ? ids : value : value));
		// Only the first compare entry is used; with none, the ControlFilter keeps its own
		// default.
		if (!compare.isEmpty()) {
			controlFilter.setCompareType(compare.get(0).toString());
		}
		return controlFilter;
	}

	@SdkInternal
	public ControlFilters(FilterKeyValueCollections fastFilterValues) {
		for (FilterKeyValueCollection filterKeyValueCollection : fastFilterValues.getFilterValueCollection()) {
			for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
				// Later keys overwrite earlier ones and lists are stored by reference, with no
				// merging, unlike the two-argument constructor.
				fastFilters.put(filterKeyValue.getKey(), filterKeyValue.getValue());
			}
		}
	}

	public List<Object> getFastFilter(String fieldName) {
		return fastFilters.get(fieldName);
	}

	@Deprecated
	public List<Object> getFilter(String fieldName) {
		ControlFilter controlFilter = filters.get(fieldName);
		if (controlFilter != null) {
			return controlFilter.getValue();
		} else {
			return new ArrayList<>();
		}
	}

	@Override
	public String toString() {
		// Leaves out filtersListMap, andFilter and currentControlFilter.
		return "ControlFilters [fastFilters=" + fastFilters + ", filters=" + filters + ", searchText=" + searchText
				+ "]";
	}
}
