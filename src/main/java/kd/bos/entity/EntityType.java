/*
 * Extends a dynamic object type with two lazily built lookups: a case-insensitive property index
 * that also covers nested collection item types, and an insertion-ordered map of non-system
 * fields. addProperty keeps either lookup in step only once it exists, while afterClone clears
 * both and sub clears the index so they are rebuilt from the current properties. getSubEntityType
 * clones the type, resolves each requested dotted path, registers the chosen properties and their
 * parent chain into an ExtractOption, then sub prunes every level to that selection and records it
 * in the extend name. endInit links multilingual text properties to the locale collection's item
 * properties.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IGeoPointProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.ExtractOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * <p>Represents a dataentity type with related metadata like properties and associations.</p>
 */
@SdkPublic
@SuppressWarnings("unchecked")
public abstract class EntityType extends DynamicObjectType implements ISupportInitialize {
	private static final long serialVersionUID = 1120196914636102277L;
	/**
	 * Set by beginInit and cleared by endInit, so it is true only while initialization is in
	 * progress.
	 */
	private transient boolean _isInitialize;
	/**
	 * Null until createPropIndexs runs. Keys ignore case, and primary keys plus entry "seq"/"pid"
	 * properties are keyed as "typeName.propName" so that nested types sharing those names do not
	 * overwrite each other.
	 */
	protected transient Map<String, IDataEntityProperty> propindexs;
	private int ruleCount;
	/**
	 * Declared volatile so the double-checked build in createFieldsDictionary publishes a fully
	 * filled map.
	 */
	protected transient volatile Map<String, IDataEntityProperty> fields;
	
	public EntityType(){
		super();
	}
	
	public EntityType(String name){
		super(name);
	}
	
	@SimplePropertyAttribute
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	@KSMethod
	public IDataEntityProperty findProperty(String name){
        // The index also holds properties of nested entry types, so a nested field can be found by
        // its bare name. When names repeat across levels, the later put in the walk wins.
        this.createPropIndexs();
		return this.propindexs.get(name);
	}
	
   @KSMethod
    public Map<String, IDataEntityProperty> getFields() {
       this.createFieldsDictionary(); 
       // A fresh copy is returned, so callers can change it without touching the cached map.
       Map<String, IDataEntityProperty> fieldProps = new LinkedHashMap<>();
       fieldProps.putAll(fields);
       return fieldProps;
    }
	
	@Override
	public void addProperty(DynamicProperty prop){

		super.addProperty(prop);
		
		// Both indexes store the instance that the type now returns for this name, not necessarily
		// the argument.
		prop = this.getProperty(prop.getName());
		
		// Only an index that is already built is updated here; an unbuilt one picks the property
		// up when it is first created.
		if(this.propindexs != null)createPropIndex(this,prop,this.propindexs);

		if (fields != null) {
            IDataEntityProperty property = createFieldDictionary(prop);
            if (property != null) {
                fields.put(property.getName(), property);
            }
        }
	}

    public void createPropIndexs() {
        if (this.propindexs == null) {
            // The map is filled locally and assigned only when complete, so readers never see a
            // partly built index.
            Map<String, IDataEntityProperty> tmpMap = new CaseInsensitiveMap();

            this.createPropIndexs(this, tmpMap);
            this.propindexs = tmpMap;
        }

    }

	protected void createPropIndexs(IDataEntityType type,Map<String, IDataEntityProperty> map){
		
		for(IDataEntityProperty prop : type.getProperties()){
			createPropIndex(type,prop,map);
		}
	}
	
	/**
	 * Example: in an EntryType named "entryentity", "seq" is stored as "entryentity.seq" and other
	 * properties under their own names. A TreeSubEntryType also qualifies "pid", and any type
	 * qualifies its primary key.
	 */
	private void createPropIndex(IDataEntityType type, IDataEntityProperty prop,Map<String, IDataEntityProperty> map){
		
		if(prop == type.getPrimaryKey() ||
				((type instanceof EntryType) && ("seq".equals(prop.getName()) ||
				((type instanceof TreeSubEntryType) && "pid".equals(prop.getName()))))){
			
			map.put(type.getName()+"."+prop.getName(),prop);
			
		}else{
			map.put(prop.getName(),prop);
		}
		
		if (prop instanceof ICollectionProperty) {
			
			// Item types of collections are indexed recursively, except locale collections, whose
			// per-language rows stay out of the index.
			if (!(prop instanceof DynamicLocaleProperty)) {
				createPropIndexs(((ICollectionProperty) prop).getItemType(),map);
			}
		}
	}
	
   private void createFieldsDictionary() {
        if (fields == null) {
            // Double-checked locking on this instance, so only one thread builds the map and the
            // others reuse it.
            synchronized (this) {
                if (fields == null) {
                    Map<String, IDataEntityProperty> fieldProps = new LinkedHashMap<>();
                    for (IDataEntityProperty prop : getProperties()) {
                       IDataEntityProperty property = createFieldDictionary(prop);
                       if (property != null)
                           fieldProps.put(property.getName(), property);
                    }
                    this.fields = fieldProps;
                }
            }
        }
    }

   /**
    * Only IFieldHandle properties that are not system fields count as fields. Null tells both
    * callers to skip the property.
    */
   private IDataEntityProperty createFieldDictionary(IDataEntityProperty prop) {
       if (prop instanceof IFieldHandle) {
           boolean isSysField = ((IFieldHandle) prop).isSysField();
           if (!isSysField)
               return prop;
       }
       return null;
   }

	protected DynamicSimpleProperty createLocaleTypePkProperty(){
		return new VarcharProp();
	}

	@Override
	@KSMethod
	public boolean isDbIgnore() {
		// A blank alias means the type has no database name, so it is treated as not stored.
		return StringUtils.isBlank(getAlias());
	}

	protected DynamicSimpleProperty createLocaleTypeLocaleProperty(){
		return new VarcharProp();
	}
	
	@KSMethod
	public final EntityType getSubEntityType(Collection<String> properties){
		Set<String> setprops = getSubEntityTypeProperties(properties);
		List<String> props = Collections.list(Collections.enumeration(setprops));
		// Sorting makes the same set of names, given in any order, produce the same property list
		// and extend name.
		Collections.sort(props);
		return createSubEntityType(props);
	}
	
	protected Set<String> getSubEntityTypeProperties(Collection<String> properties) {
		Set<String> setprops = null;
		if (properties instanceof Set) {
			// A Set is used as given; any other collection is copied into a HashSet, which drops
			// duplicate names.
			setprops = (Set<String>) properties;
		} else {
			setprops = new HashSet<String>(16);
			for (String prop : properties) {
				setprops.add(prop);
			}
		}
		return setprops;
	}

    /**
     * Wraps CloneNotSupportedException in a RuntimeException, and the clone (not this instance) is
     * the one that gets pruned and returned.
     */
    protected EntityType createSubEntityType(List<String> props){
        // 先克隆一份自己作为基体，防止对对象实例本身造成影响
        EntityType eType = null;
        try {
            eType = (EntityType)this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return eType.createSubEntityTypeInner(props);
    }

	/**
	 * Runs on the clone and reduces it in place to the requested paths. The result's extend name
	 * becomes "name[p1,p2,...]" for the paths judged effective.
	 */
	EntityType createSubEntityTypeInner(List<String> props) {
		
		ExtractOption option = new ExtractOption();
		// With ref ids included, sub keeps the id property of every retained basedata or
		// referenced bill property.
		option.setIncludeRefId(true);
		MasterBasedataProp masterProp = null;
		List<String> refMasterProps = new ArrayList<String>();
		// Maps an entry name to its EntryProp while that entry's foreign key field has not been
		// requested, and to null once it has been.
		Map<String, EntryProp> fkFieldMap = new HashMap<>(6);
		// 预装items类型
		supplementItemClassType(props);
		// When this type has no properties at all, every requested path still counts as effective
		// for the extend name.
		boolean isEmptyPropCollection = this.getProperties() == null || this.getProperties().isEmpty();
		StringBuilder sb = new StringBuilder();
		sb.append('[');

		for (String prop : props) {
			// Example: "entryentity.material.name" gives paths[0] "entryentity", and the remainder
			// "material.name" is looked up inside the entry's item type.
			String[] paths = prop.split("\\.");
			IDataEntityProperty p = findProperty(paths[0]);
			// 子实体的字段可能并不存在于头实体中，此时p为空，需要一个标记记录该字段的有效性
			boolean effectiveProp = p != null||isEmptyPropCollection;
			// 导航字段
			if (p instanceof EntryProp && paths.length > 1) {
				String path = ""; 
				StringBuilder buf=new StringBuilder(paths[1]);
				for(int i = 2;i<paths.length;i++) {
					buf.append('.').append(paths[i]);
				}
				path=buf.toString();
				IDataEntityProperty findProp = ((EntryType) ((EntryProp) p).getItemType()).findProperty(path);
				// 查找不到时再按原始字段查找
				if(findProp==null) {
					// Falls back to an exact-name lookup in the item type.
					findProp = ((EntryType) ((EntryProp) p).getItemType()).getProperty(path);
				}
				// 针对导航字段，需要特殊处理外键字段
				String fkFieldName = ((EntryProp) p).getFkFieldName();
				if (StringUtils.isNotEmpty(fkFieldName)) {
					// Lowered with a fixed locale, because it is compared against property aliases
					// in lower case.
					fkFieldName = fkFieldName.toLowerCase(Locale.ENGLISH);
			        //已标记过的分录，匹配到fkFieldName后取消标记
					if (fkFieldMap.containsKey(p.getName())) {
						EntryProp entryP = fkFieldMap.get(p.getName());
						if (entryP != null) {
							if (findProp != null && StringUtils.equals(fkFieldName, findProp.getAlias()))
								// 已经标记过的字段,在扫描到fkFieldName值
								fkFieldMap.put(p.getName(), null);
						}
					}
                    //未匹配到fkFieldName，标记该分录
					else {
                        if (findProp != null && fkFieldName.equals(findProp.getAlias()))
                            fkFieldMap.put(p.getName(), null);
                        else
                            fkFieldMap.put(p.getName(), (EntryProp) p);
					}

				}
				// From here on p is the nested property, which can be null when the path does not
				// resolve.
				p = findProp;
			}
			if (p != null) {

				registerSubProp(option, p);

				if (p instanceof MasterBasedataProp) {
					masterProp = (MasterBasedataProp) p;
					// Example: "masterid.name" on master property "masterid" adds "name" to
					// refMasterProps. masterProp ends up as the last master property seen.
					if (paths.length > 1) {
						refMasterProps.add(prop.substring(p.getName().length()
								+ 1));
					}
				}
			}
			// Only effective paths go into the extend name; unresolved ones are still left out of
			// the extraction.
			if (effectiveProp) {
				sb.append(prop).append(',');
			}
		}

		// For entries still marked, the foreign key field is found by alias and registered, so it
		// is extracted even though no path asked for it.
		for (Map.Entry<String, EntryProp> entry : fkFieldMap.entrySet()) {
			EntryProp p = entry.getValue();
			if (p == null) {
				continue;
			}
			String fkFieldName = p.getFkFieldName().toLowerCase();
			IDataEntityProperty fkField = null;
			for (IDataEntityProperty dataProp : p.getItemType().getProperties()) {
				if (fkFieldName.equals(dataProp.getAlias())) {
					fkField = dataProp;
					break;
				}
			}
			if (fkField != null) {
				registerSubProp(option, fkField);
			}
		}

		if (masterProp != null) {

            //没有引用属性时，默认取id字段
			if (masterProp.getComplexType() == null
					&& refMasterProps.isEmpty()) {
				refMasterProps.add("id");
			}
			// At this point refMasterProps can only be empty when the master property already has
			// a complex type, which is then kept as it is.
			if (!refMasterProps.isEmpty()) {
				RefPropType refProp = new RefPropType();
				refProp.setId(masterProp.getBaseEntityId());
				refProp.setMaster(true);
				refProp.setProps(StringUtils.join(refMasterProps.toArray(), ","));

				List<RefPropType> refPropTypes = new ArrayList<RefPropType>();
				refPropTypes.add(refProp);

				// A single master reference is resolved through RefEntityTypeCache and fetched by
				// the base entity id.
				RefEntityType refMasterType = (RefEntityType) RefEntityTypeCache.getRefTypes(
						refPropTypes, true).get(refProp.getId());
				refMasterType.setCacheFlag("RefMasterType");
				masterProp.setComplexType(refMasterType);
			}
			// The complex type is never null here, because either it already existed or it was
			// just set above.
			String master_extname = masterProp.getComplexType().getExtendName();
			int master_propCount = masterProp.getComplexType().getProperties().size();
			// Example: a master type with 3 properties and extend name "abc" gives the flag
			// "3_3_96354", using "abc".hashCode().
			String cacheFlag =  String.format("%s_%s_%s",master_propCount,master_extname.length(),master_extname.hashCode());
			this.setCacheFlag(cacheFlag);

		}

		// Drops the trailing comma, so paths "a","b" on type "bill" give "bill[a,b]", and no
		// effective paths give "bill[]".
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(']');
		sub(option);
		this.setExtendName(sb.insert(0, this.getName()).toString());
		return this;
	}

	/**
	 * Registers the property under its parent type's name, then walks upward. An entry parent
	 * registers the property that holds that entry, and a JsonSubEntryType parent registers
	 * "<name>_json". The walk stops when findProperty returns null.
	 */
	private void registerSubProp(ExtractOption option,IDataEntityProperty p){
		if(p == null){
			return ;
		}
		option.register(p.getParent().getName(), new String[] { p.getName() });
		
		if(p.getParent() instanceof EntryType){
			registerSubProp(option,findProperty(p.getParent().getName()));
		}
		
		if(p.getParent() instanceof JsonSubEntryType){
			registerSubProp(option,findProperty(p.getParent().getName() + "_json"));
		}
	}
	
	protected void sub(ExtractOption option) {

		// Registered names for this level. Null becomes empty, so only the primary key survives.
		Set<String> selectedProperties = option.GetExtractedProperties(this.getName());
		if (selectedProperties == null) {
			selectedProperties = new HashSet<String>(0);
		}

		boolean addLocale = false;
		Map<String,IDataEntityProperty> newProperties = new LinkedHashMap<>(selectedProperties.size());
		for (IDataEntityProperty property : this.getProperties()) {

			String currentPropertyName = property.getName();
			// The primary key is always kept, even if it was not requested.
			if (!exists(selectedProperties, currentPropertyName)
					&& property != this.getPrimaryKey()) {
				continue;
			}
			
			// The property named "multilanguagetext" is added at most once, and it marks the
			// locale collection as present, so the MuliLangTextProp branch below adds nothing
			// more.
			if("multilanguagetext".equals(currentPropertyName)){
				if(!addLocale){
					newProperties.putIfAbsent(property.getName(), property);
					addLocale = true;
				}
			}else{
				newProperties.putIfAbsent(property.getName(), property);
			}
			if (property instanceof DynamicCollectionProperty) {
			    
				DynamicCollectionProperty colp = (DynamicCollectionProperty) property;
				// 当前集合属性的元素类型是实体类型
				if(colp.getItemType() instanceof EntityType) {
					EntityType itemType = (EntityType) colp.getItemType();
					// Each nested entity type is pruned with the same option, looked up under its
					// own type name.
					itemType.sub(option);
				}
			} 
			else if (property instanceof BasedataProp && option.isIncludeRefId()) {
				// The id property named by getRefIdPropName is kept next to each retained basedata
				// property.
				DynamicProperty refIdProp = getProperty(((BasedataProp) property)
						.getRefIdPropName());
				if (refIdProp != null) {
					newProperties.putIfAbsent(refIdProp.getName(), refIdProp);
				}
			} 
			else if (property instanceof RefBillProp && option.isIncludeRefId()) {
				DynamicProperty refIdProp = getProperty(((RefBillProp) property)
						.getRefIdPropName());
				if (refIdProp != null) {
					newProperties.putIfAbsent(refIdProp.getName(), refIdProp);
				}
			} 
			else if(!addLocale && property instanceof MuliLangTextProp){
				DynamicCollectionProperty localeCollectionProp = this
						.getLocaleProperty();
				newProperties.putIfAbsent(localeCollectionProp.getName(), localeCollectionProp);
				addLocale = true;
			}
			else if(property instanceof IGeoPointProperty){
				IDataEntityProperty longitudeProp = ((IGeoPointProperty)property).getLongitudeProperty();
				 if (longitudeProp != null) {
				       newProperties.putIfAbsent(longitudeProp.getName(), longitudeProp);
				 }
				 IDataEntityProperty latitudeProp = ((IGeoPointProperty)property).getLatitudeProperty();
				 if (latitudeProp != null) {
				       newProperties.putIfAbsent(latitudeProp.getName(), latitudeProp);
				 }
				 IDataEntityProperty addressProp = ((IGeoPointProperty)property).getAddressProperty();
				 if (addressProp != null) {
				       newProperties.putIfAbsent(addressProp.getName(), addressProp);
				 }
			}
		}

		// putIfAbsent keeps each property once, at the position it was first added. The index is
		// cleared so it is rebuilt against the pruned list.
		resetProperties(new ArrayList<IDataEntityProperty>(newProperties.values()));
		this.propindexs = null;
	}

	private static boolean exists(Set<String> array, String str) {
		if (array != null) {
			return array.contains(str);
		}
		return false;
	}

	@Override
	public void beginInit() {
		this._isInitialize = true;
	}

	public boolean isInitialized(){
		return _isInitialize;
	}

	@Override
	public synchronized void endInit() {
		this._isInitialize = false;
		this.fillMuliLangTextProp();
		this.getPrimaryKey();
	}
	
	/**
	 * For each property of the locale item type, a same-named MuliLangTextProp on this type is
	 * linked to the locale collection and to that item property.
	 */
	protected void fillMuliLangTextProp(){
		DynamicCollectionProperty prop = this.getLocaleProperty();
		if(prop != null){
			for(IDataEntityProperty p : prop.getItemType().getProperties()){
				
				IDataEntityProperty mp = this.getProperty(p.getName());
				if(mp instanceof MuliLangTextProp){
					((MuliLangTextProp)mp).setLocaleProperty(prop, (DynamicSimpleProperty)p);
				}
			}
		}
	}

	@Override
	protected void afterClone(){
		super.afterClone();
		this.propindexs = null;
		this.fields = null;
	}
	
	/**
	 * Mutates props in place: for each path that resolves to an ItemClassProp, its type property
	 * name is appended once unless already present. Example: "item" with type property "itemtype"
	 * appends "itemtype", which follows the sorted names.
	 */
	private void supplementItemClassType(List<String> props) {
		List<String> itemClassTypes = new ArrayList<String>(props.size());

		for (String prop : props) {
			IDataEntityProperty p = processSubProp(prop);
			if (p instanceof ItemClassProp) {
				ItemClassProp itemClassProp = (ItemClassProp) p;
				String typePropName = itemClassProp.getTypePropName();
				if (props.contains(typePropName) || itemClassTypes.contains(typePropName)) {
					continue;
				}
				itemClassTypes.add(typePropName);
			}
		}

		props.addAll(itemClassTypes);
	}
	
	// 此逻辑同EntityType::createSubEntityTypeInner中逻辑一致
	private IDataEntityProperty processSubProp(String prop) {
		String[] paths = prop.split("\\.");
		IDataEntityProperty p = this.findProperty(paths[0]);
		if (p instanceof EntryProp && paths.length > 1) {
			String path = ""; 
			StringBuilder buf=new StringBuilder(paths[1]);
			for(int i = 2;i<paths.length;i++) {
				buf.append('.').append(paths[i]);
			}
			path=buf.toString();
			IDataEntityProperty findProp = ((EntryType) ((EntryProp) p).getItemType()).findProperty(path);
			if(findProp==null) {
				findProp = ((EntryType) ((EntryProp) p).getItemType()).getProperty(path);
			}
			p = findProp;
		}

		return p;
	}

}
