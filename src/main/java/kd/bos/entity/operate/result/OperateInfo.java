/*
 * Carries one message about an operation on a bill. It holds the bill key, the entry and detail
 * ids, the entity and field keys, and index positions in the data model and in entry rows. It also
 * holds a title, the formatted message and the message pattern. Positions are plain ints, so they
 * read 0 when never set.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperateInfo implements IOperateInfo, Serializable {

	private static final long serialVersionUID = -1813084725601648721L;

	// 单据主键值
	protected Object pkValue;

	// 分录 id
	protected Object entryId;
	// 子分录 id
	protected Object detailId;
	// 实体标识
	protected String entityKey;
	// 字段标识
	protected String fieldKey;

	// 实体数据模型中的索引
	protected int dataEntityIndex;

	// 分录上的行索引
	protected int rowIndex;
	/**
	 * Row index inside a sub-entry, kept next to rowIndex for the parent entry row.
	 */
	protected int subRowIndex;
	//标题
	protected String title;

	// 提示信息, 解析格式化后的message
	protected String message;

	//消息模板
	protected String pattern;

	@Override
	@SimplePropertyAttribute
	public Object getPkValue() {
		return pkValue;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}

	@SimplePropertyAttribute
	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@SimplePropertyAttribute
	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public void setDataEntityIndex(int dataEntityIndex) {
		this.dataEntityIndex = dataEntityIndex;
	}

	@SimplePropertyAttribute
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@SimplePropertyAttribute
	public int getSubRowIndex() {
		return subRowIndex;
	}

	public void setSubRowIndex(int subRowIndex) {
		this.subRowIndex = subRowIndex;
	}

	@Override
	@SimplePropertyAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	@SimplePropertyAttribute
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Unlike the other getters, this one carries no SimplePropertyAttribute.
	 */
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public OperateInfo() {
	}

	/**
	 * Only this constructor sets entryId and detailId, and neither field has a getter here; every
	 * other field keeps its default null or 0.
	 */
	public OperateInfo(Object pkValue, Object entryId, Object detailId) {
		this.detailId = detailId;
		this.pkValue = pkValue;
		this.entryId = entryId;
	}

	@Override
	public String toString() {
		// Returns the formatted message alone, so the result is null when no message was set.
		return message;
	}
}
