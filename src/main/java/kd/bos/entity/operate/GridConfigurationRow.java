/*
 * Configures one grid column: its display name, width, text alignment, the entity property key it
 * shows, hide, freeze and freezer flags, flex sizing values, and nested child rows. equals and
 * hashCode use only fieldKey, so collections treat rows with the same key as the same column. copy
 * transfers only the basic display settings from another row.
 */
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * 表格组件配置数据行实体
 *
 */
@SdkPublic
public class GridConfigurationRow implements Serializable {

	private static final long serialVersionUID = 1879265664902773780L;
	/**
	 * 字段显示名称
	 */
	LocaleString fieldName;

	/**
	 * 默认表格显示列宽
	 */
	int colWidth;

	/**
	 * 表格内容文本对齐模式
	 */
	String textAlign;

	/**
	 * 后台实体中属性key
	 */
	String fieldKey;

	/**
	 * 默认是否隐藏
	 */
	boolean hide;

	/**
	 * 是否冻结列
	 */
	boolean freeze;

	/**
	 * 自适应的权重
	 */
	int flexSplit = -1;

	/**
	 * 上次展示配置时的自适应属性
	 */
	int lastFlexMaxSize = -1;

	/**
	 * 该列最大自适应宽度
	 */
	private int flexMaxSize = -1;

	/**
	 * 是否不可冻结列
	 */
	boolean freezer;

	/**
	 * FlexGridConfigRow overrides this pair with its own field, so for that class the private
	 * value here stays at -1.
	 */
	public int getFlexMaxSize() {
		return flexMaxSize;
	}

	public void setFlexMaxSize(int flexMaxSize) {
		this.flexMaxSize = flexMaxSize;
	}

	public int getLastFlexMaxSize() {
		return lastFlexMaxSize;
	}

	public void setLastFlexMaxSize(int lastFlexMaxSize) {
		this.lastFlexMaxSize = lastFlexMaxSize;
	}

	/**
	 * Created empty, so getChildren returns a non-null list unless setChildren is given null. Each
	 * child is a full row with its own children.
	 */
	private List<GridConfigurationRow> children = new ArrayList<>();

	public GridConfigurationRow() {
	}

	/**
	 * Leaves hide, freeze and freezer false, and the flex values at -1.
	 */
	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey) {
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
	}

	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey, boolean hide,
			boolean freeze) {
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
		this.hide = hide;
		this.freeze = freeze;
	}

	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey, boolean hide,
			boolean freeze, boolean freezer) {
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
		this.hide = hide;
		this.freeze = freeze;
		this.freezer = freezer;
	}

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@SimplePropertyAttribute
	public LocaleString getFieldName() {
		return fieldName;
	}

	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute
	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}

	@SimplePropertyAttribute
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute
	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	@SimplePropertyAttribute
	public boolean isFreeze() {return freeze;}

	@CollectionPropertyAttribute(collectionItemPropertyType = GridConfigurationRow.class)
	public List<GridConfigurationRow> getChildren() {
		return children;
	}

	public void setChildren(List<GridConfigurationRow> children) {
		this.children = children;
	}

	/**
	 * flexSplit, lastFlexMaxSize and flexMaxSize all start at -1, and their setters store any
	 * value without range checks.
	 */
	public int getFlexSplit() {
		return flexSplit;
	}

	public void setFlexSplit(int flexSplit) {
		this.flexSplit = flexSplit;
	}

	public void setFreeze(boolean freeze) {this.freeze = freeze;}

	public boolean isFreezer() {return freezer;}

	public void setFreezer(boolean freezer) {this.freezer = freezer;}

	public void copy(GridConfigurationRow bean) {
		// Copies only the key, name, hide, freeze, alignment and width; freezer, the flex values
		// and children keep this row's values. The LocaleString reference is shared, not
		// duplicated.
		this.fieldKey = bean.fieldKey;
		this.fieldName = bean.fieldName;
		this.hide = bean.hide;
		this.freeze = bean.freeze;
		this.textAlign = bean.textAlign;
		this.colWidth = bean.colWidth;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GridConfigurationRow) {
			GridConfigurationRow other = (GridConfigurationRow) obj;
			// Compares only fieldKey, null-safely: two rows with null keys are equal, and a row
			// with key "a" equals any other "a" row whatever its width or flags.
			return Objects.equals(other.fieldKey, fieldKey);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes fieldKey alone to stay consistent with equals; a null key gives 0.
		return Objects.hashCode(fieldKey);
	}
}
