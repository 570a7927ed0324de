/*
 * Report column for dates and times. createColumn reuses or creates the parent's "editor" map,
 * sets its type from the bound field property and adds the mask format string when one is set.
 */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 日期时间报表列
 * 
 */
@SdkPublic
public class DateTimeReportColumn extends ReportColumn {

	private static final long serialVersionUID = -5276991265381518478L;

	private String mask;

	/**
	 * 掩码，即格式化串
	 */
	@SimplePropertyAttribute
	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	@Override
	public Map<String, Object> createColumn() {
		Map<String, Object> map = super.createColumn();
		// Reuses any editor that a superclass has already put in the map, so the keys it set
		// survive and only "type" and, when present, "mask" are overwritten.
		Map<String, Object> editor = (Map<String, Object>) map.get("editor");
		if (editor == null) {
			editor = new HashMap<String, Object>();
			map.put("editor", editor);
		}
		editor.put("type", this.getEditorType());
		if(StringUtils.isNotBlank(this.getMask())) {
			editor.put("mask", this.getMask());
		}
		return map;
	}

	/**
	 * A field that is a DateProp is checked first and yields "date". A DateTimeProp that does not
	 * pass that check yields "datetime", and a null field or any other type yields "date".
	 */
	private String getEditorType() {
		if (this.getFieldProperty() == null) {
			return "date";
		} else if (this.getFieldProperty() instanceof DateProp) {
			return "date";
		} else if (this.getFieldProperty() instanceof DateTimeProp) {
			return "datetime";
		} else {
			return "date";
		}
	}
}
