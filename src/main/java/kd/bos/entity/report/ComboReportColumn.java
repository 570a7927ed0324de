/*
 * Report column for drop-down values that keeps the option list and a display style. createColumn
 * extends the parent map with a combo editor whose store lists each option as [value, text,
 * image], shaped by that style. getValue reads the raw value through the column's ComboProp and
 * returns an empty string for null.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * 下拉列表报表列
 * 
 */
@SdkPublic
public class ComboReportColumn extends ReportColumn {

	/**
	 * 下拉选项
	 */
	private List<ValueMapItem> comboItems = new ArrayList<ValueMapItem>();

	/**
	 * 显示样式：0 文本，1 图片，2 图片和文本
	 */
	private int ComboShowStyle;

	@CollectionPropertyAttribute(name = "ComboItems", collectionItemPropertyType = ValueMapItem.class)
	@KSMethod
	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems;
	}

	@SimplePropertyAttribute
	public int getComboShowStyle() {
		return ComboShowStyle;
	}

	public void setComboShowStyle(int comboShowStyle) {
		ComboShowStyle = comboShowStyle;
	}

	@Override
	public Map<String, Object> createColumn() {
		Map<String, Object> map = super.createColumn();
		Map<String, Object> editor = new HashMap<String, Object>();
		editor.put("type", "combo");
		editor.put("showStyle", getComboShowStyle());
		editor.put("st", getStore(getComboShowStyle(), getComboItems()));
		map.put("editor", editor);
		return map;
	}

	@Override
	public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		// The field property is cast to ComboProp, so a column bound to any other property type
		// throws ClassCastException here.
		ComboProp p = (ComboProp) this.getFieldProperty();
		Object oV = p.getValueFast(rowData);
		return oV == null ? "" : oV;
	}

	/**
	 * Null options are skipped, and a final "******" entry with an empty image key is always
	 * appended after the real options.
	 */
	private static List<Object> getStore(int showStyle, List<ValueMapItem> items) {
		List<Object> myItems = new ArrayList<Object>(20);
		for (ValueMapItem item : items) {
			if (item == null) {
				continue;
			}
			myItems.add(createEnumItem(item.getValue(), item.getName(), item.getImageKey(), showStyle));
		}
		myItems.add(createEnumItem("******", new LocaleString("******"), "", showStyle));
		return myItems;
	}

	/**
	 * Builds a three-element list [value, text, image]. Style 1 drops the text, style 2 keeps
	 * both, and any other style, including 0, drops the image. For example, style 1 with value "A"
	 * gives ["A", null, imageKey].
	 */
	private static List<Object> createEnumItem(Object value, LocaleString displayValue, String imageKey, int showStyle) {
		List<Object> item = new ArrayList<Object>();
		item.add(value);
		switch (showStyle) {
			case 1://Same as Picture()=1;
				item.add(null);
				item.add(imageKey);
				break;
			case 2://Same as PictureAndText()=2;
				item.add(displayValue);
				item.add(imageKey);
				break;
			default://Also default: Same as Text()=0;
				item.add(displayValue);
				item.add(null);
		}
		return item;
	}
}
