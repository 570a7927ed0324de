/*
 * Represents a joined entity as a base-data property: it keeps the foreign-key property and the
 * joined property, is always exportable, and builds filter fields from every field of its complex
 * type. Each generated filter field gets its name and full name prefixed with the joined entity's
 * name. Its caption is replaced by a dot-joined chain of display names, so joined fields stay
 * distinguishable in the filter panel.
 */
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IJoinProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class JoinProperty extends BasedataProp implements IJoinProperty {

	private static final long serialVersionUID = -7657554590135555781L;

	private IDataEntityProperty fkProperty;
	
	private IDataEntityProperty joinProperty;
	
	public JoinProperty() {
		super();
	}
	
	/**
	 * Both properties are stored as given; the no-arg constructor leaves them null.
	 */
	public JoinProperty(IDataEntityProperty fkProperty, IDataEntityProperty joinProperty) {
		super();
		this.joinProperty = joinProperty;
		this.fkProperty = fkProperty;
	}
	
	public IDataEntityProperty getJoinProperty() {
		return joinProperty;
	}

	public IDataEntityProperty getFKProperty() {
		return fkProperty;
	}

	/**
	 * Always exportable, whatever the base-data settings of the parent class would decide.
	 */
	@Override
	public boolean isExportable() {
		return true;
	}
	
	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = new ArrayList<>();
		// The complex type must be a MainEntityType; any other type fails the cast with
		// ClassCastException.
		MainEntityType bdType = (MainEntityType) this.getComplexType();
		if (bdType == null) {
			return filterFields;
		}
		for (IDataEntityProperty fieldProp : bdType.getAllFields().values()) {
			// bdType's name is the same for every field; it becomes the prefix, e.g. "bd" and
			// field "name" give "bd.name".
			String joinPropEntityName = bdType.getName();
			FilterField filterField = null;
			// FieldProp is tested first, so a property that is both a FieldProp and a BasedataProp
			// takes this branch and contributes at most one filter field.
			if (fieldProp instanceof FieldProp) {
				List<FilterField> fieldPropFilterFields = ((FieldProp)fieldProp).createFilterFields(mainType);
				if (!CollectionUtils.isEmpty(fieldPropFilterFields)) {
					filterField = fieldPropFilterFields.get(0);
					setNameAndCaption(filterField, joinPropEntityName);
					filterFields.add(filterField);
				}
			} else if (fieldProp instanceof BasedataProp && !(fieldProp instanceof FlexProp) ) {  //基础资料需要跳过弹性域
				List<FilterField> basePropFilterFields = ((BasedataProp)fieldProp).createFilterFields(mainType);
				for (FilterField basePropFilterField : basePropFilterFields) {
					filterField = basePropFilterField;
					setNameAndCaption(filterField, joinPropEntityName);
					filterFields.add(filterField);
				}
			}
		}
		return filterFields;
	}
	
	/**
	 * Rewrites the filter field in place; a null field is ignored. The caption is built from the
	 * source props, not from the prefixed names, so the order of these three calls does not affect
	 * it.
	 */
	private void setNameAndCaption(FilterField filterField, String joinPropEntityName) {
		if(filterField != null) {
			filterField.setFieldName(joinPropEntityName + "." + filterField.getFieldName());
			filterField.setFullFieldName(joinPropEntityName + "." + filterField.getFullFieldName());
			filterField.setCaption(new LocaleString(this.getFullFieldCaption(filterField)));
		}
	}
	
	/**
	 * Builds the caption from up to five parts joined by ".": for an entry field, the entry's
	 * parent entity and then the entry; otherwise the owning entity; then the source field and any
	 * first and second reference props. Each part uses the display-name text when present,
	 * otherwise the plain name, e.g. entity "Material", field "Unit", reference "Name" give
	 * "Material.Unit.Name".
	 */
	private String getFullFieldCaption(FilterField filterField) {
		List<String> propCaptions = new ArrayList<>();
		// The source field's parent must be an EntityType, and the source and reference props must
		// be DynamicProperty instances below, or the casts throw.
		EntityType entityType = (EntityType)filterField.getSrcFieldProp().getParent();
		if (entityType instanceof EntryType) {
			EntityType entryParentType = (EntityType)entityType.getParent();
			// A null entry parent is skipped, so the caption then starts at the entry itself.
			if (entryParentType != null) {
				if (entryParentType.getDisplayName() != null) {
					propCaptions.add(entryParentType.getDisplayName().toString());
				} else {
					propCaptions.add(entryParentType.getName());
				}
			}
			if (entityType.getDisplayName() != null) {
				propCaptions.add(entityType.getDisplayName().toString());
			} else {
				propCaptions.add(entityType.getName());
			}
		} else {
			if (entityType.getDisplayName() != null) {
				propCaptions.add(entityType.getDisplayName().toString());
			} else {
				propCaptions.add(entityType.getName());
			}
		}
		if (((DynamicProperty)filterField.getSrcFieldProp()).getDisplayName() != null) {
			propCaptions.add(((DynamicProperty)filterField.getSrcFieldProp()).getDisplayName().toString());
		} else {
			propCaptions.add(filterField.getSrcFieldProp().getName());
		}
		if (filterField.getRefProp1() != null) {
			if (((DynamicProperty)filterField.getRefProp1()).getDisplayName() != null) {
				propCaptions.add(((DynamicProperty)filterField.getRefProp1()).getDisplayName().toString());
			} else {
				propCaptions.add(filterField.getRefProp1().getName());
			}
		}
		if (filterField.getRefProp2() != null) {
			if (((DynamicProperty)filterField.getRefProp2()).getDisplayName() != null) {
				propCaptions.add(((DynamicProperty)filterField.getRefProp2()).getDisplayName().toString());
			} else {
				propCaptions.add(filterField.getRefProp2().getName());
			}
		}
		return StringUtils.join(propCaptions.toArray(), ".");
	}
	
	
	
}
