/*
 * Sub-entry collection property with no behaviour of its own; both constructors pass straight
 * through to SubEntryProp.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EmbedSubEntryProp extends SubEntryProp {

	private static final long serialVersionUID = 1624775812056799273L;

	public EmbedSubEntryProp() {
        super();
    }
	
	public EmbedSubEntryProp(String name,DynamicObjectType dynamicItemPropertyType) {
        super(name,dynamicItemPropertyType);
    }

}
