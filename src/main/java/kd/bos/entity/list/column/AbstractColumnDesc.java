/*
 * Base for list column descriptors. Each subclass turns a row DynamicObject into a cell value
 * through getValue. This class holds the per-column settings that callers set before values are
 * read: the lowercased key, main org key, format type, user list options, user format object,
 * format parameters and a service result map. Subclasses read these settings while formatting, and
 * wrapper columns such as BaseDataColumnDesc copy them onto their inner column before delegating.
 */
package kd.bos.entity.list.column;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractColumnDesc implements Serializable {

	private String key;

	private String mainOrgKey;

	/**
	 * 数据格式化类型 0：列表 2： 导出
	 */
	protected int formaType = 0;

	protected ListUserOption listUserOption;


	private FormatObject userFormatObject;

	/**
	 * Starts as an empty map, so getFormatParams returns null only if setFormatParams is given
	 * null. AmountColumnDesc reads "columntype" and "noDisplayScaleZeroWithReport" from it.
	 */
	private Map<String, Object> formatParams = new HashMap<>();

	private Map<String, String> packageServiceResultMap;

	/**
	 * A null or blank key leaves key null; otherwise it is stored lowercased, so "BillNo" becomes
	 * "billno". setKey stores its argument unchanged, so keys set that way keep their case.
	 */
	public AbstractColumnDesc(String key) {
		if (StringUtils.isNotBlank(key)) {
			this.key = key.toLowerCase();
		}
	}

	public abstract Object getValue(DynamicObject dr);

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMainOrgKey() {
		return mainOrgKey;
	}

	public void setMainOrgKey(String mainOrgKey) {
		this.mainOrgKey = mainOrgKey;
	}

	/**
	 * Returns the same key as getKey.
	 */
	public String getFieldKey() {
		return key;
	}

	public int getFormaType() {
		return formaType;
	}

	public void setFormaType(int formaType) {
		this.formaType = formaType;
	}

	/**
     * 获取用户列表配置项
     * @return
     */
	@SdkInternal
    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    /**
     * 设置用户列表配置项
     * @param listUserOption
     */
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public FormatObject getUserFormatObject() {
        return userFormatObject;
    }

    public void setUserFormat(FormatObject userFormatObject) {
        this.userFormatObject = userFormatObject;
    }

    /**
	 * 获取格式化参数
	 */
	public Map<String, Object> getFormatParams() {
		return formatParams;
	}

	/**
	 * 设置格式化参数
	 */
	public void setFormatParams(Map<String, Object> formatParams) {
		this.formatParams = formatParams;
	}


	/**
	 * 获取脱敏过的字段值，默认原样返回
	 *
	 * @param dynamicObject
	 * @param value
	 * @return
	 */
	public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
		// The base version returns the value unchanged; ColumnDesc and BaseDataColumnDesc override
		// it to apply privacy masking.
		return value;
	}

	/**
	 * 获取列的列服务
	 */
	public String getColumnServiceName() {
		return null;
	}

    protected Map<String, String> getPackageServiceResultMap() {
        return packageServiceResultMap;
    }

    public void setPackageServiceResultMap(Map<String, String> packageServiceResultMap) {
        this.packageServiceResultMap = packageServiceResultMap;
    }
}
