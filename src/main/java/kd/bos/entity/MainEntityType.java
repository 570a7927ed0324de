/*
 * Models a top-level entity type that holds form metadata (version, app, main org, inheritance
 * path, permission settings) and manages the entity types nested inside it. On first use it lazily
 * builds flattened dictionaries of every nested entity type, of their primary keys and of all
 * their fields, using double-checked locking on volatile fields. During endInit it resolves
 * referenced entity types, attaches them to basedata, bill, flex and item-class properties, and
 * appends a generated "_id" property for each. It also records the versions of those referenced
 * types so checkRefEntityVer can compare them with the metadata service later. Sub-entity types
 * built from property lists are cached per list, and clone and readResolve reset the transient
 * caches.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@KSObject
@SdkPublic
public class MainEntityType extends EntityType {
	/** 用户方案模板id **/
	private String userOption = "bos_useroptiontpl";
	/** 应用 **/
	private String appId;
	private String  mainOrg;
	/**
	 * Transient, so it comes back as 0 after deserialization; this class only stores and returns
	 * it.
	 */
	private transient long checkVersionTimeMillis;
	
	private PermissionControlType permissionControlType;
	private String inheritPath;
	
	private String bizAppNumber;
	
	// 按属性列表缓存的子实体类型
	private transient Map<String, MainEntityType> subEntityTypecache = new ConcurrentHashMap<String, MainEntityType>();
	
	/**
	 * Maps each referenced entity name to the version seen in endInit, and checkRefEntityVer reads
	 * it; readResolve recreates it when deserialization leaves it null.
	 */
	private transient Map<String, String> refEntityTypeVer = new ConcurrentHashMap<> ();
	
	/**
	 * Shared placeholder instance that the static block names "empty".
	 */
	public final static MainEntityType Empty = new MainEntityType();
    static {
        Empty.setName("empty");
    }
   
	private static final long serialVersionUID = -2023817046480057938L;
	
	/**
	 * Consumed by endInit and then set to null, so getRefPropTypes returns null once
	 * initialization has finished.
	 */
	protected List<RefPropType> refPropTypes = new ArrayList<>();
	
	@SimplePropertyAttribute
    @KSMethod
    public String getVersionControl() {
        return this.versionControl;
    }
    public void setVersionControl(final String versionControl) {
        this.versionControl = versionControl;
    }
	
	/**
	 * Builds the entity dictionary first if needed, so the list holds the primary key of the main
	 * entity and of each nested entity, in dictionary order.
	 */
	public List<ISimpleProperty> getPkList() {
		this.createEntityDictionary();
		return this.pkList;
	}

    @Override
    @SimplePropertyAttribute
    @KSMethod
    public String getVersion() {
        return this.version;
    }
    public void setVersion(final String version) {
        this.version = version;
    }
    
    @SimplePropertyAttribute
    @KSMethod
    public String getBOSVer() {
    	return this.bosver;
    }
    
    public void setBOSVer(String bosv) {
    	this.bosver = bosv;
    }
    
    @CollectionPropertyAttribute(collectionItemPropertyType=RefPropType.class)
	public List<RefPropType> getRefPropTypes() {
		return refPropTypes;
	}
    
    /* 设置所有初始化属性 */
    @Override
    public synchronized void endInit() {
    	super.endInit();
    	// With no referenced property types, nothing is resolved, refEntityTypeVer stays empty and
    	// refPropTypes is left unchanged.
    	if (refPropTypes == null || refPropTypes.isEmpty()) {
    		return;
    	}

        Map<String, DynamicObjectType> types = null;
        // Only the exact string "false" selects the lookup by property-type list; an absent
        // property or any other value uses the lookup that is given this entity.
        String baseRefBatchEnable = System.getProperty("base.refentity.batch.enable");
        if ("false".equals(baseRefBatchEnable)) {
        	types = RefEntityTypeCache.getRefTypes(refPropTypes);
        } else {
        	types = RefEntityTypeCache.getRefTypes(this);
        }
        
		fillRefType(this, types);
    	
    	for (Iterator<Map.Entry<String, DynamicObjectType>> it = types.entrySet().iterator(); it.hasNext();) {
    		Map.Entry<String, DynamicObjectType> entry = it.next();
    		// Skips null entries, the entity's own type (name compared ignoring case) and types
    		// with blank versions, so only real outside references are version-checked.
    		if (entry.getValue() != null
    				&& !StringUtils.equalsIgnoreCase(entry.getValue().getName(), this.getName()) 
    				&& !StringUtils.isBlank(entry.getValue().getVersion())) {
    			refEntityTypeVer.put(entry.getValue().getName(), entry.getValue().getVersion());
    		}
    	}
    	
    	// Releasing the list makes a second endInit return early at the null check.
    	refPropTypes = null;
    }
    
    /**
     * 检查引用实体的版本是否与数据库中的版本一致
     */
    public boolean checkRefEntityVer() {
    	// When isInitialized reports true, the method returns false at once without asking the
    	// metadata service.
    	if (this.isInitialized()) {
    		return false;
    	}
    	MetadataService service = (MetadataService) ServiceFactory.getService(MetadataService.class);
    	if (!refEntityTypeVer.isEmpty()) {
	    	// One batch call fetches the stored versions for all recorded names. A name missing
	    	// from the result is compared against "", so a recorded version such as "12" with no
	    	// database entry yields false.
	    	Map<String, String> dbVersion = service.batchLoadRuntimeMetadataVersion(refEntityTypeVer.keySet());
	    	for (Iterator<Map.Entry<String, String>> it = refEntityTypeVer.entrySet().iterator(); it.hasNext();) {
	    		Map.Entry<String, String> entry = it.next();
	    		if (!StringUtils.equals(entry.getValue(), dbVersion.getOrDefault(entry.getKey(), ""))) {
	    			return false;
	    		}
	    	}
    	}

    	// Reached when nothing was recorded or every recorded version matched.
    	return true;
    }
    
    /**
     * Java deserialization does not run field initializers for transient fields. This hook
     * therefore recreates the primary-key list and the sub-type cache. dctEntitys and dctFields
     * stay null and are rebuilt on demand.
     */
    protected Object readResolve() {
    	this.pkList = new ArrayList<>();
    	this.subEntityTypecache = new ConcurrentHashMap<String, MainEntityType>();
    	if (this.refEntityTypeVer == null) {
    		this.refEntityTypeVer = new ConcurrentHashMap<>();
    	}
    	
    	return this;
    }
    
    @KSMethod
    public Map<String, EntityType> getAllEntities() {
    	this.createEntityDictionary();
    	// Returns a copy, so callers cannot change the cached dictionary.
    	Map<String, EntityType> allEntities = new LinkedHashMap<String, EntityType>();
    	allEntities.putAll(dctEntitys);
    	return allEntities;
    }

	/**
	 * The main entity goes in first, then the nested entities in depth-first order. A repeated
	 * name overwrites the value but keeps its first position in the LinkedHashMap.
	 */
	private void createEntityDictionary() {
		if(dctEntitys == null) {
			synchronized(this) {
				if(dctEntitys == null) {
					Map<String, EntityType> dctEntitysTemp = new LinkedHashMap<String, EntityType>(16);
					dctEntitysTemp.put(this.getName(), this);
					List<EntityType> childEntities = getChildEntities(this);
					for (EntityType entityType : childEntities)
						dctEntitysTemp.put(entityType.getName(), entityType);
					
					dctEntitys = dctEntitysTemp;
				}
			}
		}
		
		// The check is for empty rather than null, so if no entity has a primary key the list is
		// rebuilt on every call.
		if(pkList.isEmpty()) {
			synchronized(this) {
				if(pkList.isEmpty()) {
					List<ISimpleProperty> pkListTemp = new ArrayList<ISimpleProperty>();
					for(Map.Entry<String, EntityType> entry : this.dctEntitys.entrySet()) 
					{
						if(entry.getValue().getPrimaryKey() != null)
							pkListTemp.add(entry.getValue().getPrimaryKey());
					}
					pkList = pkListTemp;
				}
			}
		}
	}
	
	@Override
	protected EntityType createSubEntityType(List<String> props) {
		// The key is the list's string form, e.g. ["a", "b"] gives "[a, b]", so the same names in
		// another order get a separate cache entry.
		String key = props.toString();
		MainEntityType type = subEntityTypecache.get(key);
		if (type == null) {
			type = (MainEntityType)super.createSubEntityType(props);
			// The cached sub-type takes on this type's unmodifiable flag as it is when first
			// built.
			type.setUnmodifiable(this.isUnmodifiable());
			subEntityTypecache.put(key, type);
		}
		return type;
	}
	
	/**
	 * Walks collection properties whose item type is an EntityType in preorder. For example, an
	 * entry E holding a subentry S yields [E, S].
	 */
	private List<EntityType> getChildEntities(
			EntityType entityType) {
		List<EntityType> childEntities = new ArrayList<EntityType>();
		for(IDataEntityProperty property : entityType.getProperties()) {
    		if (property instanceof ICollectionProperty) {
    			ICollectionProperty collProp = (ICollectionProperty)property;
    			if(collProp.getItemType() instanceof EntityType) {
    				EntityType childEntity = (EntityType) collProp.getItemType();
    				childEntities.add(childEntity);
    				childEntities.addAll(getChildEntities(childEntity));
    			}
    				
    		}
    	}
		return childEntities;
	}
	
	transient List<ISimpleProperty> pkList = new ArrayList<ISimpleProperty>();
	private String version;
	private String bosver;
    private String versionControl;
	

	/**
	 * With isIncludeEntry the fields of every nested entity are used, otherwise only this entity's
	 * own fields. Entry fields are skipped when the parent node is basedata, and properties that
	 * are not IFieldHandle add nothing.
	 */
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isIncludeEntry, boolean isAllNode) {
		Map<String, IDataEntityProperty> fields = null;
		if (isIncludeEntry) 
			fields = this.getAllFields();
		else
			fields = this.getFields();
		List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>();
		for(IDataEntityProperty fieldProp : fields.values()) 
		{
			if (parentEntityTreeNode.isBaseData() && fieldProp.getParent() instanceof EntryType)
				continue;
			if (!(fieldProp instanceof IFieldHandle))
				continue;
			cols.addAll(((IFieldHandle)fieldProp).createEntityTreeNodes(parentEntityTreeNode, isAllNode));
		}
		
		return cols;
	}
	
	@KSMethod
	public Map<String, IDataEntityProperty> getAllFields() {
		// Like getAllEntities, this returns a copy of the lazily built cache.
		this.createFieldDictionary();
		Map<String, IDataEntityProperty> allFields = new LinkedHashMap<String, IDataEntityProperty>();
    	allFields.putAll(dctFields);
    	return allFields;
	}
	
	/**
	 * Volatile because both are read outside the lock in double-checked initialization; null means
	 * "not built yet", and clone resets them to null.
	 */
	transient volatile Map<String, EntityType> dctEntitys;
	transient volatile Map<String, IDataEntityProperty> dctFields;
	/**
	 * Depends on the entity dictionary, and merges each entity's fields in dictionary order, so a
	 * field key found in two entities ends up with the later entity's property.
	 */
	private void createFieldDictionary() {
		if(dctFields == null) {
			synchronized(this) {
				if(dctFields == null) {
					Map<String, IDataEntityProperty> dctFieldsTemp = new LinkedHashMap<String, IDataEntityProperty>();
					this.createEntityDictionary();
					for(EntityType entityType : this.dctEntitys.values())
					{
						dctFieldsTemp.putAll(entityType.getFields());
					}
					dctFields = dctFieldsTemp;
				}
			}
		}
	}
	
	/**
	 * First resolves references and adds the "_id" properties through the whole entity tree, then
	 * links flex and item-class properties to their controlling properties.
	 */
	protected void fillRefType(DynamicObjectType type, Map<String, DynamicObjectType> types) {
		doFillRefType(type, types);

		this.fillRefParentProperty(type);
    }
    
    private void doFillRefType(DynamicObjectType type, Map<String, DynamicObjectType> types) {
        List<DynamicProperty> refIds = new ArrayList<>();

        // Iterates over a copy of the properties, and the collected "_id" properties are appended
        // only after the loop, so the generated properties are never visited themselves.
        for (Iterator<IDataEntityProperty> iterator = ((DataEntityPropertyCollection)type.getProperties().clone()).iterator();iterator.hasNext();) {
            IDataEntityProperty prop = iterator.next();
            
            if(prop instanceof ItemClassProp) {
            	fillRefToItemClassProp(types, refIds, (ItemClassProp)prop);
            } else if(prop instanceof ItemClassTypeProp) {
            	fillRefToItemClassTypeProp(types, (ItemClassTypeProp)prop);
            } else if (prop instanceof FlexProp) {
                FlexProp flexProp = (FlexProp) prop;
                // A flex property's complex type comes from its own flex data type, not from the
                // resolved types map.
                DynamicObjectType dt = flexProp.getFlexDataType();
                flexProp.setComplexType(dt);

                DynamicSimpleProperty pRefId = new LongProp(true);
                // Without an alias the generated id is not stored in the database; with one it
                // reuses the flex field's alias and table group.
                if(StringUtils.isBlank(prop.getAlias())) //没有别名时，该属性不映射数据库字段
                	pRefId.setDbIgnore(true);
                else {
                	pRefId.setAlias(prop.getAlias());
                	pRefId.setTableGroup(((FlexProp)prop).getTableGroup());
                }
                    
                
                pRefId.setPrimaryKey(false);
                // For example, a property "supplier" gets a companion "supplier_id".
                pRefId.setName(prop.getName() + "_id");
                refIds.add(pRefId);
                flexProp.setRefIdPropName(prop.getName() + "_id");
                flexProp.setRefIdProp(pRefId);
               
            } else if(prop instanceof BasedataProp){
            	fillRefToBaseDataProp(types, refIds, (BasedataProp)prop);
            	
            }else if(prop instanceof RefBillProp) {
            	fillRefToRefBillProp(types, refIds, (RefBillProp)prop);
            	
            }else if (prop instanceof EntryProp) { // 递归
            	// Recursion adds the entry's "_id" properties to the entry type, not to this type.
            	doFillRefType( (EntityType) ((EntryProp)prop).getItemType(), types);
                
            } else if (prop instanceof MulBasedataProp) {
            	
            	doFillRefType((DynamicObjectType) ((MulBasedataProp)prop).getItemType(), types);
            }
        }

        for (DynamicProperty prop: refIds) {
            type.addProperty(prop);
        }
    }
    
    /**
	 * 为依赖于基础资料的弹性域属性建立关联控制关系，并标记引用单据头类型属性的分录
	 */
	private void fillRefParentProperty(DynamicObjectType type) {
		// The maps are local to each type, so a flex property can only be linked to a basedata
		// property in the same entity level.
		Map<String, BasedataProp> baseProps = new HashMap<>(16);
		List<FlexProp> flexProps = new ArrayList<>(16);

        for (IDataEntityProperty prop : type.getProperties()) {
        	if(prop instanceof ItemClassProp) {
        		ItemClassProp itemProp = (ItemClassProp)prop;
        		if(itemProp.getParent() instanceof EntryType) {
        			// The type property is looked up across the whole main entity, and when it
        			// belongs to the header, the entry is flagged as referring to its parent.
        			if(this.findProperty(itemProp.getTypePropName()).getParent() instanceof MainEntityType)
        				((EntryType)itemProp.getParent()).setRefParentProperty(true);
        		}
        	} else if(prop instanceof EntryProp) { // 递归
            	fillRefParentProperty((EntityType) ((EntryProp)prop).getItemType());
            } else if (prop instanceof MulBasedataProp) {
            	fillRefParentProperty((DynamicObjectType) ((MulBasedataProp)prop).getItemType());
            }else if (prop instanceof FlexProp) {
            	flexProps.add((FlexProp)prop);
            } else if (prop instanceof BasedataProp) {
            	baseProps.put(prop.getName(), (BasedataProp)prop);
            }
        }
        
        // Flex properties whose base property key matches no basedata property at this level are
        // left unlinked.
        for (FlexProp prop : flexProps) {
			String baseKey = prop.getBasePropertyKey();
			BasedataProp bdprop = baseProps.get(baseKey);
			if (bdprop != null) {
				bdprop.addRelationControlledProp(prop);
			}
        }
	}

	private void fillRefToItemClassTypeProp(Map<String, DynamicObjectType> types, ItemClassTypeProp prop) {
		List<String> baseEntityIds = prop.getBaseEntityIds();
		// setItemType is called once per id, in list order, so the type for the last id is what
		// remains, and an id missing from the map sets null.
		for(String baseEntityId : baseEntityIds) {
			prop.setItemType(types.get(baseEntityId));
		}
	}

	private void fillRefToItemClassProp(Map<String, DynamicObjectType> types, List<DynamicProperty> refIds,
			ItemClassProp prop) {
		// Unlike the basedata and bill cases, an item-class property always gets its "_id"
		// property, whether or not any type was resolved.
		DynamicSimpleProperty pRefId = new LongProp(true);
		if(StringUtils.isBlank(prop.getAlias())) //没有别名时，该属性不映射数据库字段
			pRefId.setDbIgnore(true);
		else {
			pRefId.setAlias(prop.getAlias());
			pRefId.setTableGroup(prop.getTableGroup());
		}
            
		pRefId.setPrimaryKey(false);
		pRefId.setName(prop.getName() + "_id");
		refIds.add(pRefId);
		prop.setRefIdPropName(prop.getName() + "_id");
		prop.setRefIdProp(pRefId);
	}

	private void fillRefToBaseDataProp(Map<String, DynamicObjectType> types, List<DynamicProperty> refIds,
			BasedataProp prop) {
		// An unresolved basedata type leaves the property with no complex type and no "_id"
		// companion.
		DynamicObjectType dt = types.get(prop.getBaseEntityId());
		// 引用类型可能未加载到
		if (dt != null) {
			prop.setComplexType(dt);
			
			DynamicSimpleProperty pRefId = prop.createRefIDProp();
			pRefId.setPrimaryKey(false);
			if(StringUtils.isBlank(prop.getAlias())) //没有别名时，该属性不映射数据库字段
				pRefId.setDbIgnore(true);
			else {
				pRefId.setAlias(prop.getAlias());
				pRefId.setTableGroup(prop.getTableGroup());
			}
			pRefId.setName(prop.getName() + "_id");
			refIds.add(pRefId);
			prop.setRefIdPropName(prop.getName() + "_id");
			prop.setRefIdProp(pRefId);
		}
	}
	
	private void fillRefToRefBillProp(Map<String, DynamicObjectType> types, List<DynamicProperty> refIds,
			RefBillProp prop) {
		// Same pattern as basedata, keyed by the bill entity id.
		DynamicObjectType dt = types.get(prop.getBillEntityId());
		// 引用类型可能未加载到
		if (dt != null) {
			prop.setComplexType(dt);
			
			DynamicSimpleProperty pRefId = prop.createRefIDProp();
			pRefId.setPrimaryKey(false);
			if(StringUtils.isBlank(prop.getAlias())) //没有别名时，该属性不映射数据库字段
				pRefId.setDbIgnore(true);
			else {
				pRefId.setAlias(prop.getAlias());
				pRefId.setTableGroup(prop.getTableGroup());
			}
			pRefId.setName(prop.getName() + "_id");
			refIds.add(pRefId);
			prop.setRefIdPropName(prop.getName() + "_id");
			prop.setRefIdProp(pRefId);
		}
	}

	/**
	 * The declared default matches the field initializer.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_useroptiontpl")
	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute()
	public String getBizAppNumber() {
		return bizAppNumber;
	}
	
	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}
	
	@SimplePropertyAttribute()
	@KSMethod
	public String getInheritPath() {
		return  inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	/**
	 * Matches exact, case-sensitive items with no trimming, so an inheritPath of "a, b" does not
	 * match "b" because the item is " b".
	 */
	public boolean isInheritFrom(String entityNumber) {
		if (inheritPath == null) {
			return false;
		}
		String[] inheritNumbers = inheritPath.split(",");
		for (String number : inheritNumbers) {
			if (number.equals(entityNumber)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Loaded lazily from the metadata cache by entity name, with a default instance as fallback,
	 * so it is not null after this call; setting null here makes the next call reload it.
	 */
	public synchronized PermissionControlType getPermissionControlType() {
		if (this.permissionControlType == null) {
			this.permissionControlType = EntityMetadataCache.getPermissionControlType(this.getName());
			
			if (this.permissionControlType == null) {
				this.permissionControlType = new PermissionControlType();
			}
		}
		
		return permissionControlType;
	}

	public synchronized void setPermissionControlType(PermissionControlType permissionControlType) {
		this.permissionControlType = permissionControlType;
	}
	
	public long getCheckVersionTimeMillis() {
		return checkVersionTimeMillis;
	}

	public void setCheckVersionTimeMillis(long checkVersionTimeMillis) {
		this.checkVersionTimeMillis = checkVersionTimeMillis;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{  
		// The entity dictionary, field dictionary and primary-key list are reset, so the clone
		// builds them again from its own properties.
		MainEntityType cloneDT = (MainEntityType) super.clone();  
		// 以下属性没有copy到新对象中
		cloneDT.dctEntitys = null;
		cloneDT.dctFields = null;
		cloneDT.pkList = new ArrayList<ISimpleProperty>(10);
		
		return cloneDT;  
	}
	
	/**
     * 创建属性的索引，忽略缓存.
     * 
     */
    public synchronized void createPropIndexsNoCache() {
        // Built fully in a case-insensitive map before being assigned, so readers see either the
        // old index or the complete new one.
        Map<String, IDataEntityProperty> tmpMap = new CaseInsensitiveMap<>();
        createPropIndexs(this, tmpMap);
        this.propindexs = tmpMap;
    }

	public void clearSubEntityTypecache() {
		// Replaces the map instead of clearing it, so a reader holding the old map is not
		// affected.
		subEntityTypecache = new ConcurrentHashMap<String, MainEntityType>();
	}
	
	public void clearRefEntityTypeVer() {
		// Emptied by replacement, so checkRefEntityVer returns true until endInit records versions
		// again, unless isInitialized reports true.
		refEntityTypeVer = new ConcurrentHashMap<>();
	}
}
