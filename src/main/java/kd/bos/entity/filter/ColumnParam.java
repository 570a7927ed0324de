/*
 * Mutable holder of one filter column's settings: a permission-group flag, its compare types,
 * client item maps, a main-org flag, the filter field and compare type DTOs. The no-arg
 * constructor leaves permGroup false and every object field null, and the boolean constructor sets
 * only permGroup. Getters hand back the stored references, so a caller that edits a returned list
 * changes this object.
 */
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 维护过滤列属性的参数类
 *
 */
@SdkPublic
public class ColumnParam {
	// 是否是权限组
	private boolean permGroup = false;
	// 比较类型
	private List<CompareType> compareTypes = null;
	// 客户端配置对象
	private List<Map<String, Object>> clientItems = null;
	// 是否有主组织
	private boolean hasMainOrg;

	/**
	 * Neither constructor sets this, so it stays null until setFilterField is called.
	 */
	private FilterField filterField;
	/**
	 * Kept beside compareTypes as a separate list, and nothing in this class keeps the two in
	 * step.
	 */
	private List<CompareTypeDto> compareTypeDtos;

	/**
	 * @param isPermGroup 是否是权限组
	 */
	public ColumnParam(boolean isPermGroup) {
		this.permGroup = isPermGroup;
	}

	public ColumnParam() {
	}

	public boolean isPermGroup() {
		return permGroup;
	}

	public void setPermGroup(boolean isPermGroup) {
		this.permGroup = isPermGroup;
	}

	public List<CompareType> getCompareTypes() {
		return compareTypes;
	}

	public void setCompareTypes(List<CompareType> compareTypes) {
		this.compareTypes = compareTypes;
	}

	public List<Map<String, Object>> getClientItems() {
		return clientItems;
	}

	public void setClientItems(List<Map<String, Object>> clientItems) {
		this.clientItems = clientItems;
	}

	public boolean isHasMainOrg() {
		return hasMainOrg;
	}

	public void setHasMainOrg(boolean hasMainOrg) {
		this.hasMainOrg = hasMainOrg;
	}

	public FilterField getFilterField() {
		return filterField;
	}

	public void setFilterField(FilterField filterField) {
		this.filterField = filterField;
	}

	public List<CompareTypeDto> getCompareTypeDtos() {
		return compareTypeDtos;
	}

	public void setCompareTypeDtos(List<CompareTypeDto> compareTypeDtos) {
		this.compareTypeDtos = compareTypeDtos;
	}
}
