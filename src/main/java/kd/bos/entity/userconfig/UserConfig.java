/*
 * Maps one personal setting to table T_BAS_USERCONFIG on the basedata route. The annotated getters
 * bind the id, key, user id and setting text to their columns, and each entity carries its own
 * DataEntityState.
 */
package kd.bos.entity.userconfig;

import java.io.Serializable;
import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.DefaultDataEntityState;
import kd.sdk.annotation.SdkPublic;

/**
 * 个人配置实体
 * 
 */
@DataEntityTypeAttribute(tableName = "T_BAS_USERCONFIG", dbRouteKey = "basedata")
@SdkPublic
public class UserConfig  implements Serializable {

	private static final long serialVersionUID = -1303260048123327127L;
	String id; 
	String key;
	long userId;
	String setting;
	/**
	 * Each instance starts with a fresh DefaultDataEntityState for UserConfig, and
	 * setDataEntityState can replace it.
	 */
	DataEntityState dataEntityState = new DefaultDataEntityState(UserConfig.class);

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	public void setDataEntityState(DataEntityState dataEntityState) {
		this.dataEntityState = dataEntityState;
	}

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FUSERCONFIGID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FKEY", dbType = Types.NVARCHAR)
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * userId is a primitive long, so an unset user reads as 0 rather than null.
	 */
	@SimplePropertyAttribute(alias = "FUSERID", dbType = Types.BIGINT)
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Mapped as NCLOB rather than NVARCHAR like key, so the setting can hold long text.
	 */
	@SimplePropertyAttribute(alias = "FSETTING", dbType = Types.NCLOB)
	public String getSetting() {
		return setting;
	}
	public void setSetting(String setting) {
		this.setting = setting;
	}
}
