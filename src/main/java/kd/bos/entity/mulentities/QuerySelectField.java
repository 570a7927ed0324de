/*
 * Describes one selected field of a query scheme: its alias and a localized display name, keyed by
 * a lazily generated id. The display name can be read and set as a plain string through deprecated
 * accessors, or as a LocaleString, which is the form exposed as the "DisplayName" property.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案选择字段
 *
 */
@SdkPublic
public class QuerySelectField implements Serializable {

	private static final long serialVersionUID = -6314862588213996323L;

	private String id;

	// 字段标识
    String alias;

	// 字段名称
	private LocaleString displayName = new LocaleString();


	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			this.id = Long.toString(DB.genGlobalLongId());
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	@Deprecated
	public String getDisplayName() {
        // Returns the LocaleString's text form, and maps a null result to an empty string.
        String value = this.displayName.toString();
        return value == null ? "" : value;
    }

    @Deprecated
    public void setDisplayName(String displayName) {
        // Wraps the text in a new LocaleString, so any values held by the previous object are
        // dropped.
        this.displayName = new LocaleString(displayName);
    }

	@SimplePropertyAttribute(name = "DisplayName")
	public LocaleString getLocaleDisplayName() {
		return displayName;
	}

	public void setLocaleDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        // A null id, alias or display name prints as empty text.
        strBuilder.append("id=").append(id == null ? "" : id).append(",alias=").append(alias == null ? "" : alias)
                .append(",displayName=").append(displayName == null ? "" : displayName);
        return strBuilder.toString();
    }

}
