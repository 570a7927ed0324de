package kd.bos.entity.filter;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.DefaultDataEntityState;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@DataEntityTypeAttribute(tableName = "T_BAS_FILTERSCHEME", dbRouteKey = "basedata")
public class FilterScheme {

	private String id;
	private String formId;
	private String schemeName;
	private int seq;
	private boolean isNextEntryScheme_i;
	private long userId;
	private boolean isDefault_i;
	private String scheme;
	private boolean isShare_i;
	private boolean isFixed_i;
	private String entryEntity;
	private Date createTime;
	private Date modifyTime;
	private String description = "";
	private boolean isF7;

	/**
	 * Each instance gets its own state object, created for this class.
	 */
	private DataEntityState dataEntityState = new DefaultDataEntityState(FilterScheme.class);;

	/**
	 * Maps locale ids to FilterSchemeL entries carrying the per-locale name. It must not be null,
	 * since getLocaleName reads it.
	 */
	LocaleFilterScheme localeFilterScheme = new LocaleFilterScheme();

	/**
	 * @return localeFilterScheme
	 */
	public LocaleFilterScheme getLocaleFilterScheme() {
		return localeFilterScheme;
	}

	/**
	 * @param localeFilterScheme
	 *            要设置的 localeFilterScheme
	 */
	public void setLocaleFilterScheme(final LocaleFilterScheme localeFilterScheme) {
		this.localeFilterScheme = localeFilterScheme;
	}

	public LocaleString getLocaleName() {
		final LocaleString localeString = new LocaleString();
		// schemeName goes in under zh_CN first, so a zh_CN entry in localeFilterScheme overrides
		// it. Every value must be a FilterSchemeL, or the cast below fails.
		localeString.put("zh_CN", this.schemeName);
		if (this.localeFilterScheme.size() > 0) {
			for (final String localeId : this.localeFilterScheme.keySet()) {
				localeString.put(localeId, ((FilterSchemeL) this.localeFilterScheme.get(localeId)).getName());
			}
		}
		return localeString;
	}

	public DataEntityState getDataEntityState() {
		return this.dataEntityState;
	}

	public void setDataEntityState(final DataEntityState dataEntityState) {
		this.dataEntityState = dataEntityState;
	}

	/**
	 * @return the isFixed
	 */
	@SimplePropertyAttribute(name = "fixed", alias = "FISFIXED", dbType = 1)
	public boolean isFixed() {
		return this.isFixed_i;
	}

	/**
	 * @param isFixed
	 *            the isFixed to set
	 */
	public void setFixed(final boolean isFixed) {
		this.isFixed_i = isFixed;
	}

	/**
	 * @return the entryEntity
	 */
	@SimplePropertyAttribute(name = "entryEntity", alias = "FENTRYENTITY", dbType = -9)
	public String getEntryEntity() {
		return this.entryEntity;
	}

	/**
	 * @param entryEntity
	 *            the entryEntity to set
	 */
	public void setEntryEntity(final String entryEntity) {
		this.entryEntity = entryEntity;
	}

	/**
	 * @return the isShare
	 */
	@SimplePropertyAttribute(name = "share", alias = "FISSHARE", dbType = 1)
	public boolean isShare() {
		return this.isShare_i;
	}

	/**
	 * @param isShare
	 *            the isShare to set
	 */
	public void setShare(final boolean isShare) {
		this.isShare_i = isShare;
	}

	/**
	 * @return the userId
	 */
	@SimplePropertyAttribute(name = "userId", alias = "FUSERID", dbType = -5)
	public long getUserId() {
		return this.userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(final long userId) {
		this.userId = userId;
	}

	/**
	 * @return the isDefault
	 */
	@SimplePropertyAttribute(name = "default", alias = "FISDEFAULT", dbType = 1)
	public boolean isDefault() {
		return this.isDefault_i;
	}

	/**
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setDefault(final boolean isDefault) {
		this.isDefault_i = isDefault;
	}

	/**
	 * @return the scheme
	 */
	@SimplePropertyAttribute(name = "scheme", alias = "FSCHEME", dbType = 2011)
	public String getScheme() {
		return this.scheme;
	}

	/**
	 * @param scheme
	 *            the scheme to set
	 */
	public void setScheme(final String scheme) {
		this.scheme = scheme;
	}

	/**
	 * @return the id
	 */
	@SimplePropertyAttribute(name = "id", isPrimaryKey = true, alias = "FSCHEMEID", dbType = 12)
	public String getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @return the formId
	 */
	@SimplePropertyAttribute(name = "formId", alias = "FFORMID", dbType = -9)
	public String getFormId() {
		return this.formId;
	}

	/**
	 * @param formId
	 *            the formId to set
	 */
	public void setFormId(final String formId) {
		this.formId = formId;
	}

	/**
	 * @return the schemeName
	 */
	@SimplePropertyAttribute(name = "schemeName", alias = "FSCHEMENAME", dbType = -9)
	public String getSchemeName() {
		return this.schemeName;
	}

	/**
	 * @param schemeName
	 *            the schemeName to set
	 */
	public void setSchemeName(final String schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * @return the seq
	 */
	@SimplePropertyAttribute(name = "seq", alias = "FSEQ", dbType = 4)
	public int getSeq() {
		return this.seq;
	}

	/**
	 * @param seq
	 *            the seq to set
	 */
	public void setSeq(final int seq) {
		this.seq = seq;
	}

	/**
	 * @return isNextEntryScheme
	 */
	@SimplePropertyAttribute(name = "nextEntryScheme", alias = "FNEXTENTRYSCHEME", dbType = 1)
	public boolean isNextEntryScheme() {
		return this.isNextEntryScheme_i;
	}

	/**
	 * @param isNextEntryScheme
	 *            要设置的 isNextEntryScheme
	 */
	public void setNextEntryScheme(final boolean isNextEntryScheme) {
		this.isNextEntryScheme_i = isNextEntryScheme;
	}

	/**
	 * @return createTime
	 */
	@SimplePropertyAttribute(name = "createTime", alias = "FCREATETIME", dbType = 92)
	public Date getCreateTime() {
		return this.createTime;
	}

	/**
	 * @param createTime
	 *            要设置的 createTime
	 */
	public void setCreateTime(final Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return modifyTime
	 */
	@SimplePropertyAttribute(name = "modifyTime", alias = "FMODIFYTIME", dbType = 92)
	public Date getModifyTime() {
		return this.modifyTime;
	}

	/**
	 * @param modifyTime
	 *            要设置的 modifyTime
	 */
	public void setModifyTime(final Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @return isF7
	 */
	@SimplePropertyAttribute(name = "f7", alias = "FISF7", dbType = 1)
	public boolean isF7() {
		return this.isF7;
	}

	/**
	 * @param isF7
	 *            要设置的 isF7
	 */
	public void setF7(final boolean isF7) {
		this.isF7 = isF7;
	}

}
