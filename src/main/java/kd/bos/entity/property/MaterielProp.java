/*
 * Implements a base-data reference property for material-like entities. It trims what the filter
 * and entity-tree builders expose, and it resolves display values through a master record. The
 * trimming applies when the referenced type has master-id type 2 and names a master-id property
 * that exists among its properties. In that case the inherited filter fields and tree nodes lose
 * this property's number, name and primary-key entries. createFilterField walks a dotted key
 * through nested base-data references and hands the last two resolved properties to FilterField.
 * For longer chains it also builds the field name, the ORM full name and the caption with the
 * private helpers.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class MaterielProp extends BasedataProp {

	private static final long serialVersionUID = -2662508438008936354L;

	/**
	 * 主数据类型为2且存在主数据属性时，不显示编码、名称、主键这几个属性
	 * @param mainType
	 * @return
	 */
	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = super.createFilterFields(mainType);
		// The master-id condition is checked for each field; when it fails, nothing is removed.
		// Example: for a property named "material" whose number property is "number", the field
		// "material.number" is dropped.
		filterFields.removeIf(p ->{
			BasedataEntityType bdType = (BasedataEntityType)getComplexType();
			String id = p.getFieldName();
			if(bdType.getMasteridType() != 2 || StringUtils.isBlank(bdType.getMasteridPropName()) || !bdType.getProperties().containsKey(bdType.getMasteridPropName()))
				return false;
			else
				return id.equals(this.getName() + "." + bdType.getNumberProperty()) ||
					id.equals(this.getName() + "." + bdType.getNameProperty()) ||
					id.equals(this.getName() + "." + bdType.getPrimaryKey().getName());
		});
		return filterFields;
	}
	
	/**
	 * 主数据类型为2且存在主数据属性时，不显示编码、名称、主键这几个属性
	 * @param parentEntityTreeNode
	 * @param isAllNode
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
		List<Map<String, Object>> refBasedataTreeNodes = super.createEntityTreeNodes(parentEntityTreeNode, isAllNode);
		BasedataEntityType bdType = (BasedataEntityType)getComplexType();
		// Tree node ids carry the parent's key as a prefix. Under parent key "entry", the node
		// "entry.material.number" is matched; a blank parent key means no prefix.
		String preKey = StringUtils.isNotBlank(parentEntityTreeNode.getTreeNodeKey()) ? parentEntityTreeNode.getTreeNodeKey() + "." : "";
		refBasedataTreeNodes.removeIf(p ->{
			Object id = p.get("Id");
			// Nodes without an "Id" entry are always kept.
			if (id == null) return false;
			if(bdType.getMasteridType() != 2 || StringUtils.isBlank(bdType.getMasteridPropName()) || !bdType.getProperties().containsKey(bdType.getMasteridPropName()))
				return false;
			else 
				return id.toString().equals(preKey + this.getName() + "." + bdType.getNumberProperty()) ||
					id.toString().equals(preKey + this.getName() + "." + bdType.getNameProperty()) ||
					id.toString().equals(preKey + this.getName() + "." + bdType.getPrimaryKey().getName());
		});
		return refBasedataTreeNodes;
	}
	
	@Override
	public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
		// Both stay null when refPropKey has no dot, so FilterField then receives only this
		// property and its base entity id.
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		String refEntityId =  this.getBaseEntityId();
		List<IDataEntityProperty> refProps = new ArrayList<IDataEntityProperty>();

		// Example: "material.group.name" splits into three keys. keys[0] is this property's own
		// name and is never looked up; keys[1] is resolved on the referenced base-data type.
		String[] keys = refPropKey.split("\\.");
		if (keys.length > 1) {
			BasedataEntityType bdType1 = (BasedataEntityType)this.getComplexType();
			refProp1 = bdType1.findProperty(keys[1]);
			refEntityId =  bdType1.getName();
			refProps.add(refProp1);
			
			if (refProp1 instanceof IBasedataField && keys.length > 2){
				
				// Each level is looked up on refProp1's referenced type. When a level resolves
				// nothing, refProp1 is left unchanged, so the next key is searched on the same
				// type.
				for (int i = 2; i < keys.length; i++){
					BasedataEntityType bdType2 = null;
					refProp2 = null;
					if (refProp1 instanceof BasedataProp){
						bdType2 = (BasedataEntityType)((IBasedataField)refProp1).getComplexType();
						refProp2 = bdType2.findProperty(keys[i]);
						refEntityId = bdType2.getName();
					}else if(refProp1 instanceof MulBasedataProp){
						// For a multi-select base-data level, keys[i] names the base-data property
						// inside the collection item type and keys[i+1] a property of that entity.
						// An "id" key is looked up as "<entityName>.id".
						DynamicObjectType dynamicCollectionItemPropertyType = ((MulBasedataProp)refProp1).getDynamicCollectionItemPropertyType();
						bdType2 = (BasedataEntityType)((BasedataProp)dynamicCollectionItemPropertyType.getProperty(keys[i])).getComplexType();
						
						if("id".equals(keys[i+1])) {
							refProp2 = bdType2.findProperty(bdType2.getName()+"."+keys[i+1]);
						}else {
							refProp2 = bdType2.findProperty(keys[i+1]);
						}
						
						refEntityId = bdType2.getName();
					}

					//根据keys依次向下取属性放入refProps
					if (refProp2 != null){
						refProps.add(refProp2);
						refProp1 = refProp2;
					}
		
				}

				// 对于多层基础资料，取最后两层属性
				if(refProps.size() >= 2){
					refProp2 = refProps.get(refProps.size() - 1);
					refProp1 = refProps.get(refProps.size() - 2);
				}
			} 
		}
		
		FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);
		
		// Only chains of more than two resolved properties override the name, full name and
		// caption. The constructor sees just the last two levels, so these values must be rebuilt
		// from the whole chain.
		if ( refProps.size() > 2 ) {
			String fullFieldName = this.buildMultiLevelFullFieldName(this, refProps);
			filterField.setFieldName(this.bulidMultiLevelFieldName(this, refProps));
			filterField.setFullFieldName(fullFieldName);
			LocaleString caption = new LocaleString(this.getMultiLevelFullFieldCaption(this, refProps));
			filterField.setCaption(caption);
		}
		
		return filterField;
	}
	
	/**
	 * 多级基础资料名称，以"."拼接
	 * @param srcFieldProp
	 * @param refProps
	 * @return
	 */
	public String bulidMultiLevelFieldName(IDataEntityProperty srcFieldProp, List<IDataEntityProperty> refProps){
		// The result is the source name followed by each reference's name, joined with "." (e.g.
		// "material.group.name"). Both branches add getName, and every element is cast to
		// DynamicProperty.
		List<String> keys = new ArrayList<String>();
		keys.add(srcFieldProp.getName());
		for (IDataEntityProperty refProp : refProps){
			if (((DynamicProperty)refProp).getDisplayName() != null) {
				keys.add(((DynamicProperty)refProp).getName());
			}else { 
				keys.add(refProp.getName());
			}
		}

		return StringUtils.join(keys.toArray(), ".");
	}
	
	/**
	 * 多级基础资料的ORM全名，以"."拼接
	 * @param srcFieldProp
	 * @param refProps
	 * @return String
	 */
	private String buildMultiLevelFullFieldName(IDataEntityProperty srcFieldProp,
			List<IDataEntityProperty> refProps) {
		List<String> propNames = new ArrayList<String>();
		//多选基础资料定制处理
		String srcPropFullName;
		// For a multi-select source, ".fbasedataid" is inserted unless the first reference already
		// is fbasedataid. This routes the ORM path through the collection's base-data id.
		if(srcFieldProp instanceof MulBasedataProp && refProps.get(0) != null && !"fbasedataid".equals(refProps.get(0).getName())) {
			srcPropFullName = FilterField.buildPropORMFullNameByName(srcFieldProp.getName() + ".fbasedataid", srcFieldProp.getParent());
		}else {
			srcPropFullName = FilterField.buildPropORMFullNameByName(srcFieldProp.getName(),srcFieldProp.getParent());
		}
		propNames.add(srcPropFullName);
		
		for (IDataEntityProperty refProp : refProps) {
			// Null references are skipped here, while the name and caption builders cast every
			// element.
			if (refProp != null) {
				String refPropFullName = FilterField.buildPropORMFullNameByName((refProp instanceof MulBasedataProp)?(refProp.getName()+".fbasedataid"):refProp.getName(),refProp.getParent());
				propNames.add(refPropFullName);
			}
		}

		return StringUtils.join(propNames.toArray(), ".");
	}
	
	private String getMultiLevelFullFieldCaption(IDataEntityProperty srcFieldProp, List<IDataEntityProperty> refProps){
		List<String> propCaptions = new ArrayList<String>();

		EntityType entityType = (EntityType)srcFieldProp.getParent();
		// A source on an entry gets the entry's display name, or its name, as the leading caption
		// segment, e.g. "Entries.Material.Group.Name".
		if ( entityType instanceof EntryType){
			if ( entityType.getDisplayName() != null) {
				propCaptions.add(entityType.getDisplayName().toString());
			} else {
				propCaptions.add(entityType.getName());
			}
		}
		
		if ( ((DynamicProperty)srcFieldProp).getDisplayName() != null){
			propCaptions.add(((DynamicProperty)srcFieldProp).getDisplayName().toString());
		} else {
			propCaptions.add(srcFieldProp.getName());
		}
			
		for (IDataEntityProperty refProp : refProps) {
			if (((DynamicProperty)refProp).getDisplayName() != null){
				propCaptions.add(((DynamicProperty)refProp).getDisplayName().toString());
			} else {
				propCaptions.add(refProp.getName());
			}
		}

		return StringUtils.join(propCaptions.toArray(), ".");
	}

	@Override
	@KSMethod
	public String getDisplayValue(Object basedataObj) {
		// A null object has no display value.
		if (basedataObj == null)
			return null;

		BasedataEntityType type = (BasedataEntityType) getComplexType();

		// Types whose master-id type is not 2 keep the inherited display logic.
		if ((type.getMasteridType() != 2)) {
			return super.getDisplayValue(basedataObj);
		}

		MasterBasedataProp masteridProp = (MasterBasedataProp) type.findProperty(type.getMasteridPropName());
		if (masteridProp == null) {
			return super.getDisplayValue(basedataObj);
		}

		// Reads the master object from the base-data object through the master-id property and
		// lets that property format it. If the master-id property is not found, the inherited
		// display is used.
		DynamicObject masterObj = (DynamicObject) masteridProp.getValue(basedataObj);
		return masteridProp.getDisplayValue(masterObj);
	}

}
