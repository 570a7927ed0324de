/*
 * Report column for flex fields that holds three serialized settings: whether values are split by
 * a separator, whether splitting is the default, and a FlexMaxShow value. Each field's initial
 * value matches the DefaultValueAttribute declared on its getter, so an object built in code and
 * one with defaults applied start out the same.
 */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * 弹性域字段
 * 
 * 
 */
@SdkPublic
public class FlexReportColumn extends ReportColumn {

	private static final long serialVersionUID = 8006830877922145389L;

	/**
	 * 是否按分隔符拆分
	 */
	private boolean isNeedSplit = false;
	/**
	 * Stored as text rather than a number, matching the "40" default declared on its getter.
	 */
	private String flexMaxShow = "40";
	private boolean isDefaultSplit = false;

	/**
	 * 是否要按分隔符进行分拆
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "NeedSplit")
	@DefaultValueAttribute("false")
	public boolean isNeedSplit() {
		return isNeedSplit;
	}

	/**
	 * 是否要按分隔符进行分拆
	 * 
	 * @param isNeedSplit
	 */
	public void setNeedSplit(boolean isNeedSplit) {
		this.isNeedSplit = isNeedSplit;
	}

	@SimplePropertyAttribute(name = "FlexMaxShow")
	@DefaultValueAttribute("40")
	public String getFlexMaxShow() {
		return flexMaxShow;
	}

	public void setFlexMaxShow(String flexMaxShow) {
		this.flexMaxShow = flexMaxShow;
	}

	@SimplePropertyAttribute(name = "DefaultSplit")
	@DefaultValueAttribute("false")
	public boolean isDefaultSplit() {
		return isDefaultSplit;
	}

	public void setDefaultSplit(boolean defaultSplit) {
		isDefaultSplit = defaultSplit;
	}
}
