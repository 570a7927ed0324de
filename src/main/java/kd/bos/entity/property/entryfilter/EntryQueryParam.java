/*
 * Holds the filter items, sort items and preset filter rows for querying an entry grid, and turns
 * the filters into one FilterCondition. buildFilterCondition expands each filter item into a list
 * of FilterValue objects. It then passes each list to addSimpleFilterRow, which writes one row, or
 * a bracketed OR group of rows when the item has several display properties. The preset rows are
 * appended after that, and needFilterAndSort reports whether any of the three lists holds
 * anything.
 */
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;

public class EntryQueryParam implements Serializable {
	private static final long serialVersionUID = 5615545619003921593L;
	private List<EntryFilterItemInfo> filterItems = new ArrayList<EntryFilterItemInfo>(10);
	private List<EntrySortItemInfo> sortItems = new ArrayList<EntrySortItemInfo>(1);
	private List<SimpleFilterRow> defaultFilterRows = new ArrayList<SimpleFilterRow>(10);
	private int parentIndex = -1;
	
	/**
	 * Rows built from filterItems come first and defaultFilterRows follow them in list order;
	 * sortItems take no part in the condition.
	 */
	public FilterCondition buildFilterCondition(){
		FilterCondition filterCondition = new FilterCondition();
		// filterItems => filterCondition
		buildFilterConditionByFilterItems(filterCondition, this.filterItems);
		// defaultFilterRows is iterated without a check, so it must not be null here, unlike
		// filterItems.
		for(SimpleFilterRow filterRow : this.defaultFilterRows){
			filterCondition.addFilterRow(filterRow);
		}
		return filterCondition;
	}
	
	private void buildFilterConditionByFilterItems(FilterCondition filterCondition, List<EntryFilterItemInfo> filterItems){
		if(CollectionUtils.isEmpty(filterItems)){
			return;
		}
		for(EntryFilterItemInfo item : filterItems){
			List<FilterValue> value = new ArrayList<FilterValue>(1);
			FilterValue filterValue = null;
			// A List value gives one FilterValue per element, kept as is; an empty list leaves
			// value empty and the row is still written with no values.
			if(item.getValue() instanceof List){
				List list = (List)item.getValue();
				for (Object obj : list) {
					filterValue = new FilterValue();
					filterValue.setValue(obj);
					value.add(filterValue);
				}
			}
			else{
				// IN 比较时，逗号分隔的文本值拆分为多个过滤值
				if(CompareTypeEnum.IN.getId().equals(item.getCompareType()) 
						|| CompareTypeEnum.ORGIN.getId().equals(item.getCompareType())){
					// Only IN and ORGIN split text, and the value is cast to String; "a,,b" gives
					// "a" and "b", because empty pieces are skipped.
					String valueStr = item.getValue() == null?"":(String)item.getValue();
				    if(!StringUtils.isEmpty(valueStr) && valueStr.contains(",")){
				        String[] values = valueStr.split(",");
				        for (String val : values) {
				        	if (!StringUtils.isEmpty(val)) {
				        		filterValue = new FilterValue();
				        		filterValue.setValue(val);
				        		value.add(filterValue);
				        	}
				        }
				    } 
				}
				 // Fallback when nothing was split, such as other compare types, a value without a
				 // comma, null, or ",,". The raw value, null included, becomes the single
				 // FilterValue.
				 if(value.isEmpty()) {
			        	filterValue = new FilterValue();
			        	filterValue.setValue(item.getValue());
			        	value.add(filterValue);
			        }
			}
			// All rows written for one item share this same value list.
			addSimpleFilterRow(filterCondition, item, value);
		}
	}
	
	/**
	 * 作用：判断是否含有筛选排序属性
	 * <p>
	 *     param 中包含了 filterItems, defaultFilterRows, sortItems 其中有一项
	 */
	public boolean needFilterAndSort(){
		if(CollectionUtils.isEmpty(this.filterItems) 
				&& CollectionUtils.isEmpty(this.defaultFilterRows) 
				&& CollectionUtils.isEmpty(this.sortItems)){
			return false;
		}
		return true;
	}
	
	/**
	 * 根据字段名称添加过滤条件；有多个显示属性时，各属性的条件以 OR 组合并用括号括起。
	 * @param filterCondition
	 * @param item
	 * @param value
	 */
	private void addSimpleFilterRow(FilterCondition filterCondition, EntryFilterItemInfo item, List<FilterValue> value){
		String[] displayPropArr = item.getDisplayProps();
		SimpleFilterRow simpleFilterRow = null;
		StringBuilder propNameBuilder = null;
		// With propName "org" and display props name, number, id, this writes "org.name" with "("
		// and OR, then "org.number" with OR, then "org.id" with ")" and AND; two props give only
		// the opening and closing rows.
		if(displayPropArr != null && displayPropArr.length > 1){
			for (int i = 0; i < displayPropArr.length; i++) {
				propNameBuilder = new StringBuilder(item.getPropName());
				propNameBuilder.append(".").append(displayPropArr[i]);
				if(i == 0){
					simpleFilterRow = new SimpleFilterRow("(", item.getCompareType(), propNameBuilder.toString(), "", LogicOperate.OR.name(), value);
				}
				else if(i == displayPropArr.length - 1){
					simpleFilterRow = new SimpleFilterRow("", item.getCompareType(), propNameBuilder.toString(), ")", LogicOperate.AND.name(), value);
				}
				else{
					simpleFilterRow = new SimpleFilterRow("", item.getCompareType(), propNameBuilder.toString(), "", LogicOperate.OR.name(), value);
				}
				filterCondition.addFilterRow(simpleFilterRow);
			}
		}
		else{
			// A non-empty realFieldName wins over propName and any display property; otherwise one
			// display prop is appended, so "org" and "name" give "org.name".
			if(!StringUtils.isEmpty(item.getRealFieldName())){
				propNameBuilder = new StringBuilder(item.getRealFieldName());
			}
			else{
				propNameBuilder = new StringBuilder(item.getPropName());
				if(displayPropArr != null && displayPropArr.length == 1){
					propNameBuilder.append(".").append(displayPropArr[0]);
				}	
			}
			simpleFilterRow = new SimpleFilterRow("", item.getCompareType(), propNameBuilder.toString(), "", LogicOperate.AND.name(), value);
			filterCondition.addFilterRow(simpleFilterRow);
		}
	}

	public List<EntryFilterItemInfo> getFilterItems() {
		return filterItems;
	}

	public void setFilterItems(List<EntryFilterItemInfo> filterItems) {
		this.filterItems = filterItems;
	}

	public List<SimpleFilterRow> getDefaultFilterRows() {
		return defaultFilterRows;
	}
	public void setDefaultFilterRows(List<SimpleFilterRow> defaultFilterRows) {
		this.defaultFilterRows = defaultFilterRows;
	}
	public List<EntrySortItemInfo> getSortItems() {
		return sortItems;
	}
	public void setSortItems(List<EntrySortItemInfo> sortItems) {
		this.sortItems = sortItems;
	}

	public int getParentIndex() {
		return parentIndex;
	}

	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}
}
