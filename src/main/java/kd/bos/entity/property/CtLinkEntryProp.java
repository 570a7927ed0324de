/*
 * Entry property type with no members of its own; both constructors defer to EntryProp, the second
 * passing the name and row type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CtLinkEntryProp extends EntryProp {

	private static final long serialVersionUID = 673361553150574802L;
	
	public CtLinkEntryProp() {
	}

	public CtLinkEntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
		super(name, dynamicItemPropertyType);

	}
	
	
}
