/*
 * Serializable metadata for one entity joined into a list: the target entity, the property and the
 * own navigation property that link it, an alias, whether the join can yield several rows, and
 * whether entry data and which entry fields are included. Each getter carries
 * SimplePropertyAttribute so it is exposed as a simple metadata property, and the alias is flagged
 * as the primary key.
 */
package kd.bos.entity.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class JoinEntity implements Serializable {

	private static final long serialVersionUID = -8666732351913860822L;

	private String entityName;// 实体编号
	private String property; // 属性名
	private String fkProperty;// 自身导航属性
	private String alias; // 别名
	private boolean multiRow;  // 是否多行，如：分录关联
	private LocaleString displayName = new LocaleString();// 显示名称
	private boolean includeEntry = false;//是否包含分录，默认不包含

	// 分录需要限制的字段,支持多个，由逗号分割
	private String includeFieldNames = null;

	/**
	 * Kept as one comma-separated string; nothing here splits or checks it, and it stays null
	 * until set.
	 */
	@SimplePropertyAttribute
	public String getIncludeFieldNames() {
		return includeFieldNames;
	}

	public void setIncludeFieldNames(String includeFieldNames) {
		this.includeFieldNames = includeFieldNames;
	}

	@SimplePropertyAttribute
	public boolean isIncludeEntry() {
		return includeEntry;
	}

	public void setIncludeEntry(boolean includeEntry) {
		this.includeEntry = includeEntry;
	}

	/**
	 * Reads the current text through the LocaleString; a null result is returned as "" so callers
	 * always get a string.
	 */
	@SimplePropertyAttribute
	public String getDisplayName() {
		String value = this.displayName.toString();
		return value == null ? "" : value;
	}

	public void setDisplayName(String value) {
		this.displayName = new LocaleString(value);
	}

	/**
	 * Exposes the same field as getDisplayName under the property name "DisplayName" but with all
	 * localized texts; setLocaleDisplayName replaces the object as given, while setDisplayName
	 * wraps one string in a new LocaleString.
	 */
	@SimplePropertyAttribute(name = "DisplayName")
	public LocaleString getLocaleDisplayName() {
		return displayName;
	}

	public void setLocaleDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	/**
	 * Marked as the primary key, so the alias is what identifies this join among the others of a
	 * list.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@SimplePropertyAttribute
	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	@SimplePropertyAttribute
	public String getFKProperty() {
		return fkProperty;
	}

	public void setFKProperty(String fkProperty) {
		this.fkProperty = fkProperty;
	}

	/**
	 * True for joins such as entry associations, where one list row can match several joined rows.
	 */
	@SimplePropertyAttribute
	public boolean isMultiRow() {
		return multiRow;
	}

	public void setMultiRow(boolean multiRow) {
		this.multiRow = multiRow;
	}
}
