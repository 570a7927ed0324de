/*
 * Describes base data entities. On top of the bill entity type, it records which fields hold the
 * number, name and flex values, plus a master-id mode with its property and a mobile list form id.
 * The constructor defaults the number and name fields to "number" and "name" and makes "number"
 * the bill number field. It widens the property set requested for referenced data, merges
 * referenced types' cache flags onto the main type, and falls back to number and name as full-text
 * fields. Annotated getters expose these settings as metadata properties and script methods.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.orm.query.fulltext.FullTextIndex;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料元数据类，扩展了基础资料编码、名称等属性
 */
@KSObject
@SdkPublic
public class BasedataEntityType extends BillEntityType {
    /**
     * Master-id modes kept in masteridType; in this class, only MASTERIDTYPE_OTHER changes
     * behaviour, in getSearchNumberKey.
     */
    public static final int MASTERIDTYPE_NONE = 0;
    public static final int MASTERIDTYPE_MYSELF = 1;
    public static final int MASTERIDTYPE_OTHER = 2;

    private static final String BOS_ORG = "73f9bf0200001dac";

    private String numberProp;
    private String nameProp;
    private String flexProp;
    private String moblistFormId;

    /**
     * Starts as MASTERIDTYPE_NONE.
     */
    private int masteridType = 0;
    private String masteridPropName;
    private boolean enableNameVersion;

    private static final long serialVersionUID = 5614712449308636737L;

    @SimplePropertyAttribute
    public String getMoblistFormId() {
        return moblistFormId;
    }

    public void setMoblistFormId(String moblistFormId) {
        this.moblistFormId = moblistFormId;
    }

    /**
     * <p>
     * 构造函数，初始化编码和名称属性 <br/>
     * 默认单据编号字段为number
     */
    public BasedataEntityType() {
        this.nameProp = "name";
        this.numberProp = "number";
        this.setBillNo("number");
    }

    /**
     * <p>
     * 重写父类中方法，默认为number
     */
    @Override
    @SimplePropertyAttribute
    @KSMethod
    @DefaultValueAttribute(value = "number")
    public String getBillNo() {
        return super.getBillNo();
    }

    /**
     * <p>
     * 获取单据的编码字段，默认为number。
     */
    @SimplePropertyAttribute
    @KSMethod
    @DefaultValueAttribute(value = "number")
    public String getNumberProperty() {
        return numberProp;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProp = numberProperty;
    }

    /**
     * <p>
     * 获取单据的名称字段，默认为name。
     */
    @SimplePropertyAttribute
    @KSMethod
    @DefaultValueAttribute(value = "name")
    public String getNameProperty() {
        return nameProp;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProp = nameProperty;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getFlexProperty() {
        return flexProp;
    }

    public void setFlexProperty(String flexProperty) {
        flexProp = flexProperty;
    }

    @SimplePropertyAttribute
    @KSMethod
    public int getMasteridType() {
        return this.masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getMasteridPropName() {
        return this.masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isIncludeEntry, boolean isAllNode) {
        List<Map<String, Object>> nodes = new ArrayList<>(10);

        // 添加主键字段
        nodes.addAll(((IFieldHandle) getPrimaryKey()).createEntityTreeNodes(parentEntityTreeNode, isAllNode));
        // 添加其余字段
        nodes.addAll(super.createEntityTreeNodes(parentEntityTreeNode, isIncludeEntry, isAllNode));

        return nodes;
    }

    /**
     * In OTHER mode, it searches by the referenced master type's number field and returns "<master
     * prop>.<number field>", such as "masterid.number". If the property or its type is missing, it
     * falls back to this type's own number field.
     */
    public String getSearchNumberKey() {
        if (getMasteridType() != MASTERIDTYPE_OTHER) {
            return this.getNumberProperty();
        }

        // The cast assumes that the property named by masteridPropName, if it exists, is a
        // MasterBasedataProp.
        MasterBasedataProp masterIdProp = (MasterBasedataProp) this.findProperty(this.getMasteridPropName());
        if (masterIdProp == null || masterIdProp.getComplexType() == null)
        {
            return this.getNumberProperty();
        }

        BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
        if (refMasterType == null) {
            return this.getNumberProperty();
        }

        return masterIdProp.getName() + "." + refMasterType.getNumberProperty();
    }
    
    /**
     * Starts from the parent's set and adds the non-blank name, number and master-id fields, plus
     * fixed extra fields for four specific entity names.
     */
    protected Set<String> getSubEntityTypeProperties(Collection<String> properties) {
    	Set<String> setProps = super.getSubEntityTypeProperties(properties);
    	if (StringUtils.isNotBlank(nameProp)) {
			 setProps.add(nameProp);
		 }
		 if (StringUtils.isNotBlank(numberProp)) {
			 setProps.add(numberProp);
		 }
		 if (StringUtils.isNotBlank(this.getMasteridPropName())) {
			 setProps.add(this.getMasteridPropName());
		 }
		//币别加载属性
		if (StringUtils.equals(this.getName(), "bd_currency")) {
			setProps.add("sign");
			setProps.add("amtprecision");
			setProps.add("priceprecision");
		}
		//计量单位加载属性
		if (StringUtils.equals(this.getName(), "bd_measureunits")) {
			setProps.add("precision");
			setProps.add("precisionaccount");
			setProps.add("conversiontype");
		}
		//人员加载属性
		if (StringUtils.equals(this.getName(), "bos_user")) {
			setProps.add("picturefield");
		}
		//附件加载属性
		if (StringUtils.equals(this.getName(), "bd_attachment")) {
			setProps.add("filesource");
			setProps.add("dragseq");
			setProps.add("pageid");
		}

		//存在longnumber属性时加载
		if (this.getProperty("longnumber") != null) {
			setProps.add("longnumber");
		}
		//存在fullname属性时加载
		if (this.getProperty("fullname") != null) {
			setProps.add("fullname");
		}
		return setProps;
    }

   

    /**
     * 汇总引用类型的缓存标识，设置到主实体类型上
     */
	@Override
	protected void fillRefType(DynamicObjectType type, Map<String, DynamicObjectType> types) {
		// If type or types is null, it returns right after the parent call. Otherwise, any
		// referenced types with a non-blank cache flag are joined as "key=flag" pairs separated by
		// commas, such as "a=1,b=2". With no flags, the main type's flag is left untouched.
		super.fillRefType(type, types);
        if(type==null||types==null) return;
        List<String> cacheFlags=new ArrayList<>(1);
        for (Map.Entry<String, DynamicObjectType> entry : types.entrySet()) {
            if(StringUtils.isNotBlank(entry.getValue().getCacheFlag())){
                cacheFlags.add(entry.getKey()+"="+entry.getValue().getCacheFlag());
            }
        }
        if(!cacheFlags.isEmpty()){
            type.setCacheFlag(StringUtils.join(cacheFlags.toArray(),","));
        }
	}

    /**
     * 全文索引字段，未配置时默认取编码和名称
     */
	@Override
	public Set<String> getFullIndexFields() {
		// Takes the chosen index's field names split on commas without trimming; for example,
		// "number,name,remark" yields three fields.
		List<FullTextIndex> fullTextIndexes = getFullTextIndexes();
		Set<String> set = new HashSet<>();
		FullTextIndex fullTextIndex = getFullTextIndex(fullTextIndexes);
		if (fullTextIndex != null && StringUtils.isNotBlank(fullTextIndex.getFieldName())) {
			set.addAll(Arrays.asList(fullTextIndex.getFieldName().split(",")));
		}
		// With no index or a blank field list, it falls back to the number and name fields,
		// skipping any that are blank.
		if (set.isEmpty()) {
			if (StringUtils.isNotBlank(this.numberProp)) {
				set.add(numberProp);
			}
			if (StringUtils.isNotBlank(this.nameProp)) {
				set.add(nameProp);
			}
		}
		return set;
	}
    
    private String customControllerProp;
    
	@Deprecated
    public void setCustomControllerProperty(String controller) {
    	this.customControllerProp = controller;
    }

    @Deprecated
    @SimplePropertyAttribute
    @KSMethod
    public String getCustomControllerProperty() {
    	return customControllerProp;
    }
    
    
  //动态软控制类
    private List<Plugin> basedataControllersProp = new ArrayList<>();
    
    @CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
    @KSMethod
    public List<Plugin> getBasedataControllersProp() {
        // Returns the field's own list, so changes made by callers affect this type.
        return basedataControllersProp;
    }
    public void setBasedataControllersProp(List<Plugin> plugin) {
        this.basedataControllersProp = plugin;
    }

    @SimplePropertyAttribute(name = "EnableNameVersion")
    public boolean isEnableNameVersion() {
        return enableNameVersion;
    }

    public void setEnableNameVersion(boolean enableNameVersion) {
        this.enableNameVersion = enableNameVersion;
    }

}
