package kd.bos.entity.validate;

import java.io.Serializable;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

/**
 * 校验错误信息，用于数据校验。
 */
@SdkPublic
public class ValidationErrorInfo extends OperateErrorInfo implements Serializable {
	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6940637054955042231L;

	/**
	 * Resource group passed to ResManager.loadKDString for this class's localized error texts.
	 */
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
	
	/**
	 * 界面关联列。
	 */
	private String displayToFieldKey;

	/**
	 * May be null or blank; getDisplayFieldsCaption then returns an empty string.
	 */
	public String getDisplayToFieldKey() {
		return displayToFieldKey;
	}
	
	/**
	 * No-argument constructor leaves every field unset and skips all validation below.
	 */
	public ValidationErrorInfo() {}

	/**
	 * 构造函数。
	 * 
	 * @param displayToFieldKey
	 *            界面关联列。
	 * @param dataEntity
	 *            数据实体。
	 * @param errCode
	 *            错误码。
	 * @param title
	 *            错误信息，支持占位符。
	 * @param message
	 *            已经拼装好占位参数的错误信息。
	 * @param level
	 *            等级
	 */
	public ValidationErrorInfo(String displayToFieldKey, ExtendedDataEntity dataEntity, String errCode, String title, String message, ErrorLevel level) {
		// dataEntity must not be null; its bill primary key, data package index and row index are
		// read here.
		this(displayToFieldKey, dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), errCode, title, message, level);
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param displayToFieldKey
	 *            界面关联列。
	 * @param pkId
	 *            主键值。
	 * @param dataEntityIndex
	 *            数据包索引。
	 * @param rowIndex
	 *            行索引。
	 * @param errCode
	 *            错误码。
	 * @param title
	 *            错误信息，支持占位符。
	 * @param message
	 *            已经拼装好占位参数的错误信息。
	 * @param level
	 *            等级
	 * @param pattern
	 *            模式
	 */
	public ValidationErrorInfo(String displayToFieldKey, Object pkId, int dataEntityIndex, int rowIndex, String errCode, String title, String message, ErrorLevel level,
			String pattern) {
		// All validation runs first, so pattern is set only when the arguments pass.
		this(displayToFieldKey, pkId, dataEntityIndex, rowIndex, errCode, title, message, level);
		this.pattern = pattern;
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param displayToFieldKey
	 *            界面关联列。
	 * @param pkId
	 *            主键值。
	 * @param dataEntityIndex
	 *            数据包索引。
	 * @param rowIndex
	 *            行索引。
	 * @param errCode
	 *            错误码。
	 * @param title
	 *            错误信息，支持占位符。
	 * @param message
	 *            已经拼装好占位参数的错误信息。
	 * @param level
	 *            等级
	 */
	public ValidationErrorInfo(String displayToFieldKey, Object pkId, int dataEntityIndex, int rowIndex, String errCode, String title, String message, ErrorLevel level) {
		// The superclass receives the code, level and key first; the same values are then assigned
		// again below together with the other fields.
		super(errCode, level, pkId);
		// A blank error code (null, empty or whitespace only) is rejected with a KDException.
		if (StringUtils.isBlank(errCode)) {
			throw new KDException(BosErrorCode.bOS,
					new Object[] { "errCode", ResManager.loadKDString("错误码为空", "ValidationErrorInfo_0", BOS_ENTITY_METADATA, new Object[0]) });
		}
		// Indexes are zero based; negative values are rejected instead of being stored.
		if (dataEntityIndex < 0) {
			throw new KDException(BosErrorCode.bOS,
					new Object[] { "dataEntityIndex", ResManager.loadKDString("下标越界", "ValidationErrorInfo_1", BOS_ENTITY_METADATA, new Object[0]) });
		}
		if (rowIndex < 0) {
			throw new KDException(BosErrorCode.bOS, new Object[] { "rowIndex", ResManager.loadKDString("下标越界", "ValidationErrorInfo_1", BOS_ENTITY_METADATA, new Object[0]) });
		}
		// Reached only when errCode is non-blank and both indexes are zero or greater.
		this.displayToFieldKey = displayToFieldKey;
		this.dataEntityIndex = dataEntityIndex;
		this.rowIndex = rowIndex;
		this.errorCode = errCode;
		this.message = message;
		this.level = level;
		this.pkValue = pkId;
		this.title = title;
	}

	/**
	 * 获取界面分列，分列名使用列名拼装.
	 * 
	 * @param entityType
	 *            动态实体类型。
	 * @param sFieldDelimChar
	 *            分割符。
	 * @return 分列名称。
	 */
	public String getDisplayFieldsCaption(DynamicObjectType entityType, String sFieldDelimChar) {
		// Null or blank key means no linked columns, so the caption is empty.
		if (StringUtils.isBlank(displayToFieldKey)) {
			return "";
		}

		// String.split treats the delimiter as a regular expression, so characters such as "|" or
		// "." need escaping.
		String[] displayFields = displayToFieldKey.split(sFieldDelimChar);
		StringBuilder fieldCaptions = new StringBuilder();
		for (String fieldKey : displayFields) {
			// Keys without a matching property in entityType fall back to the raw key text.
			DynamicProperty element = entityType.getProperty(fieldKey);
			if (element != null) {
				fieldCaptions.append(String.format("%s,", element.getName()));
			} else {
				fieldCaptions.append(String.format("%s,", fieldKey));
			}
		}
		// Only the trailing separator is removed from the joined captions.
		String captions = fieldCaptions.toString();
		return captions.endsWith(",") ? captions.substring(0, captions.length() - 1) : captions;
	}
}
