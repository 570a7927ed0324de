/*
 * Entry type for change-tracking link rows. It looks up its source and tracked-field properties by
 * naming convention from its own entity name. The five source properties and the two maps of
 * tracked fields are cached in transient fields and filled together by one synchronized build the
 * first time any getter finds its field null. afterClone clears them so a clone builds its own
 * set.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CtLinkEntryType extends EntryType {

    private static final long serialVersionUID = 5909918276657303110L;
    /**
     * Transient, so a deserialized instance starts with null here and the getters rebuild on
     * demand.
     */
    private transient DynamicProperty stenantCoceProp;// 租户编号字段
    private transient DynamicProperty saccountIdProp;// 数据中心字段
    private transient DynamicProperty sbillIdProp;// 单据标识字段
    private transient DynamicProperty stableIdProp;// 单据表标识字段
    private transient DynamicProperty sidProp;// 数据标识字段
    private transient Map<String, DynamicProperty> ctrlFieldProps;// 变化跟踪字段属性
    private transient Map<String, DynamicProperty> oldCtrlFieldProps;// 变化跟踪字段历史值属性

    /**
     * Without this reset a clone would keep property objects looked up on the source type;
     * clearing them makes the next getter resolve them against the clone.
     */
    @Override
    protected void afterClone() {
        super.afterClone();
        stenantCoceProp = null;
        saccountIdProp = null;
        sbillIdProp = null;
        stableIdProp = null;
        sidProp = null;
        ctrlFieldProps = null;
        oldCtrlFieldProps = null;

    }

    /**
     * Every getter rebuilds all seven caches when its own field is null; if the named property
     * does not exist the field stays null, so each later call runs the whole build again.
     */
    public DynamicProperty getStenantCoceProp() {
        if (stenantCoceProp == null) {
            createLocaleProps();
        }
        return stenantCoceProp;
    }

    public DynamicProperty getSaccountIdProp() {
        if (saccountIdProp == null) {
            createLocaleProps();
        }
        return saccountIdProp;
    }

    public DynamicProperty getSBillIdProp() {
        if (sbillIdProp == null) {
            createLocaleProps();
        }
        return sbillIdProp;
    }

    public DynamicProperty getSTableIdProp() {
        if (stableIdProp == null) {
            createLocaleProps();
        }
        return stableIdProp;
    }

    public DynamicProperty getSIdProp() {
        if (sidProp == null) {
            createLocaleProps();
        }
        return sidProp;
    }

    public Map<String, DynamicProperty> getCtrlFieldProps() {
        if (ctrlFieldProps == null) {
            createLocaleProps();
        }
        return ctrlFieldProps;
    }

    public Map<String, DynamicProperty> getOldCtrlFieldProps() {
        if (oldCtrlFieldProps == null) {
            createLocaleProps();
        }
        return oldCtrlFieldProps;
    }

    /**
     * Locks only the build; the getters check their fields without the lock and may trigger more
     * than one build, each giving the same result.
     */
    private synchronized void createLocaleProps() {
        String linkEntityKey = getName();

        Map<String, DynamicProperty> tempCtrlFieldProps = new HashMap<String, DynamicProperty>(8);
        Map<String, DynamicProperty> tempOldCtrlFieldProps = new HashMap<String, DynamicProperty>(8);

        // For entity name "lk" the looked-up keys are "lk_stenantcode", "lk_saccountid",
        // "lk_sbillid", "lk_stableid" and "lk_sid".
        stenantCoceProp = (DynamicProperty) findProperty(linkEntityKey + "_stenantcode");
        saccountIdProp = (DynamicProperty) findProperty(linkEntityKey + "_saccountid");
        sbillIdProp = (DynamicProperty) findProperty(linkEntityKey + "_sbillid");
        stableIdProp = (DynamicProperty) findProperty(linkEntityKey + "_stableid");
        sidProp = (DynamicProperty) findProperty(linkEntityKey + "_sid");
        for (IDataEntityProperty property : getProperties()) {
            // Only properties whose name ends in "_old" define tracked fields; each such one must
            // be named as the entity name, one separator character, the field key and then "_old".
            if (!property.getName().endsWith("_old")) {
                continue;
            }
            String oldCtrlFieldKey = property.getName();
            // Example: entity "lk" and property "lk_qty_old" give ctrlFieldKey "lk_qty" and map
            // key "qty".
            String ctrlFieldKey = oldCtrlFieldKey.substring(0, oldCtrlFieldKey.length() - 4);
            String oriCtrlFieldKey = ctrlFieldKey.substring(linkEntityKey.length() + 1);

            // The current-value property may be missing; the key is still added, with a null
            // value.
            DynamicProperty ctrlFieldProp = (DynamicProperty) findProperty(ctrlFieldKey);

            tempCtrlFieldProps.put(oriCtrlFieldKey, ctrlFieldProp);
            tempOldCtrlFieldProps.put(oriCtrlFieldKey, (DynamicProperty) property);
        }
        // The maps are filled in locals and assigned only at the end, so these fields never point
        // at a partly filled map.
        ctrlFieldProps = tempCtrlFieldProps;
        oldCtrlFieldProps = tempOldCtrlFieldProps;
    }

}
