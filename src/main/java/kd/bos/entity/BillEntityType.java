/*
 * Describes a bill entity type. It adds to MainEntityType the keys of the bill's standard fields,
 * a default page setting, signature fields and organization relation settings. findProperty sends
 * any casing of "id" to the exact "id" property. Full-text index metadata is loaded once per
 * account into a local memory cache and then scanned by this entity's name; getFullIndexFields and
 * isFullIndexDataSynced both rely on it. isForceUpdateModifier works out once whether any entry
 * entity lacks a modifier property, and keeps the answer in a field.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.IBillEntityType;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IModifierProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ca.SignField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.orm.query.fulltext.FullTextIndex;
import kd.bos.orm.query.fulltext.FullTextIndexQuery;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillEntityType extends MainEntityType implements IBillEntityType {

	private static final long serialVersionUID = -9205168832306739871L;

	@SimplePropertyAttribute
	public String getDefaultPageSetting(){
		return defaultPageSetting;
	}

	public void setDefaultPageSetting(String defaultPageSetting) {
		this.defaultPageSetting = defaultPageSetting;
	}

	private String defaultPageSetting;

	/**
	 * Starts as an empty list, so getSignField returns null only after setSignField(null).
	 */
	private List<SignField> signField = new ArrayList<>();

	private String billNo;

	private String billStatus;

	private String billType;

	private String billTypePara;

	private String forbidStatus;



	/**
	 * Exact key used when findProperty gets the primary key name in any letter case.
	 */
	public static final String PKPropName="id";

	private String billParameter;

	private String mobFormId;

	private String entityTypeId;

	private Map<String,OrgRelationConfig> orgRelationConfigList;

	/**
	 * Null means not yet computed; isForceUpdateModifier fills it on its first call and never
	 * recomputes it.
	 */
	private Boolean forceUpdateModifier = null;

	private String billKeyField;



	@SimplePropertyAttribute
	public String getBillKeyField() {
		return billKeyField;
	}

	public void setBillKeyField(String billKeyField) {
		this.billKeyField = billKeyField;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = OrgRelationConfig.class)
	public Map<String, OrgRelationConfig> getOrgRelationConfigList() {
		return orgRelationConfigList;
	}

	public void setOrgRelationConfigList(Map<String, OrgRelationConfig> orgRelationConfigList) {
		this.orgRelationConfigList = orgRelationConfigList;
	}

	@SimplePropertyAttribute
	@Deprecated
	public String getMobFormId() {
		return mobFormId;
	}

	public void setMobFormId(String mobFormId) {
		this.mobFormId = mobFormId;
	}


	@SimplePropertyAttribute
	@KSMethod
	public String getForbidStatus() {
		return forbidStatus;
	}

	public void setForbidStatus(String forbidStatus) {
		this.forbidStatus = forbidStatus;
	}

	public BillEntityType() {
		this.billNo = "billno";
	}

	@KSMethod
	@SimplePropertyAttribute
	@DefaultValueAttribute("billno")
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	@SimplePropertyAttribute
	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	@SimplePropertyAttribute
	public String getBillParameter() {
		return billParameter;
	}

	public void setBillParameter(String billParameter) {
		this.billParameter = billParameter;
	}

	@SimplePropertyAttribute
	public String getBillTypePara() {
		return billTypePara;
	}

	public void setBillTypePara(String billTypePara) {
		this.billTypePara = billTypePara;
	}


	@SimplePropertyAttribute
	@KSMethod
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@KSMethod
	public MainOrgProp getMainOrgProperty() {
		// Returns the first MainOrgProp in property order, or null when the entity has none.
		for (IDataEntityProperty p : this.getProperties()) {
			if (p instanceof MainOrgProp)
				return (MainOrgProp) p;
		}
		return null;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SignField.class)
	public List<SignField> getSignField() {
		return signField;
	}

	public void setSignField(List<SignField> signField) {
		this.signField = signField;
	}

	@Override
	public IDataEntityProperty findProperty(String name) {
		// "ID", "Id" and "id" all resolve through getProperty with the exact lowercase key; every
		// other name goes to the superclass lookup.
		if (PKPropName.equalsIgnoreCase(name))
			return this.getProperty(PKPropName);
		return super.findProperty(name);
	}

	/**
	 * Each account id gets its own region named "dynamicobjecttype", created on first use with
	 * timeout 1200 and max memory size 10000.
	 */
	private LocalMemoryCache getLocalCache(String acctId){
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(1200);
		info.setMaxMemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(acctId, "dynamicobjecttype", info);
	}
	private String getAcctId(){
		return RequestContext.get().getAccountId();
	}

	/**
	 * Both this and getCacheData read the account from RequestContext, so they need a current
	 * request context, and entries never cross accounts.
	 */
	private void cache(String key, Object value) {
		LocalMemoryCache localCache = getLocalCache(getAcctId());
		localCache.put(key, value);
	}

	private <T> T getCacheData(String key) {
		LocalMemoryCache localCache = getLocalCache(getAcctId());
		// Unchecked cast; the caller's target type decides the type, and a mismatch fails with
		// ClassCastException at the caller's assignment.
		return (T) localCache.get(key);

	}

	protected List<FullTextIndex> getFullTextIndexes(){
		FullTextIndexQuery fullTextIndexQuery = new FullTextIndexQuery();
		// One entry under "fulltextindexmap" holds the indexes of all entities in the account; the
		// first miss queries them all, and later calls for any entity type reuse the list.
		List<FullTextIndex> fullTextIndexMap = getCacheData("fulltextindexmap");
		if (fullTextIndexMap == null) {
			fullTextIndexMap = fullTextIndexQuery.getFullTextIndexes();
			cache("fulltextindexmap", fullTextIndexMap);
		}
		return fullTextIndexMap;
	}

	protected FullTextIndex getFullTextIndex(List<FullTextIndex> fullTextIndexes) {
		// Case-insensitive match of each index's entity number against getName(); the first match
		// wins, and null means no index exists.
		for (FullTextIndex fullTextIndex : fullTextIndexes) {
			if (getName().equalsIgnoreCase(fullTextIndex.getEntityNumber())) {
				return fullTextIndex;
			}
		}
		return null;
	}

	/**
	 * Returns the index fields of this entity's full-text index, or the bill number field key when
	 * there is no index and billNo is not blank; otherwise the set is empty.
	 */
	public Set<String> getFullIndexFields(){
		List<FullTextIndex> fullTextIndexes = this.getFullTextIndexes();
		Set<String> set = new HashSet<>();
		FullTextIndex fullTextIndex = this.getFullTextIndex(fullTextIndexes);
		if (fullTextIndex != null) {
			// Comma-separated list; for example "billno, name ,," yields {"billno", "name"}
			// because blank pieces are skipped and the others are trimmed.
			String fieldName = fullTextIndex.getFieldName();
			if (StringUtils.isNotBlank(fieldName)) {
				for (String field : fieldName.split(",")) {
					if (StringUtils.isNotBlank(field)) {
						set.add(field.trim());
					}
				}
			}
		}
		// Fallback used when there is no index or it lists no usable fields; billNo is added as
		// stored, without trimming.
		if (set.isEmpty() && StringUtils.isNotBlank(billNo)) {
			set.add(billNo);
		}
		return set;
	}

	public boolean isFullIndexDataSynced() {
		List<FullTextIndex> fullTextIndexes = this.getFullTextIndexes();
		FullTextIndex fullTextIndex = this.getFullTextIndex(fullTextIndexes);
		if (fullTextIndex != null) {
			// Synced means an index exists for this entity and has a sync time; with no index the
			// answer is false.
			return fullTextIndex.getSyncTime() != null;
		}
		return false;
	}

	public Boolean isForceUpdateModifier() {
		// FALSE is set first, then flipped to TRUE as soon as any EntryType among all entities has
		// no modifier property; other entity kinds are ignored.
		if (forceUpdateModifier == null) {
			forceUpdateModifier = Boolean.FALSE;
			Map<String, EntityType> entityMap = this.getAllEntities();
			for (Map.Entry<String,EntityType> entry : entityMap.entrySet()) {
				EntityType type = entry.getValue();
				if (type instanceof EntryType) {
					IModifierProperty modifierProp =  type.getModifierProperty();
					if (modifierProp == null) {
						forceUpdateModifier = Boolean.TRUE;
						break;
					}
				}
			}
		}
		return forceUpdateModifier;
	}

	public boolean isTriggerDBRecord() {
		// The answer comes from the bill parameter that ParameterReaderHelper reads for this
		// entity's name.
		return ParameterReaderHelper.getBillParameter(this.getName());
	}
}
