/*
 * Describes one tracked entity within a change-tracking setup, with the parent entity key as its
 * primary key. The tracked field keys are kept both as the raw comma-separated string and as a set
 * parsed from it when the string is set.
 */
package kd.bos.entity;

import java.util.HashSet;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CtLinkSetItemElement {
    private String ctLinkEntityKey;
    private String ctParentEntityKey;
    private String ctTableName;
    private String ctStrCtrlFldKeys;
    /**
     * Stays null until setCtrlFldKeys runs; loading metadata through getCtrlFldKeys/setCtrlFldKeys
     * keeps it in step with the string.
     */
    private HashSet<String> arrCtrlFldKeys;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getCtParentEntityKey() {
        return ctParentEntityKey;
    }

    public void setCtParentEntityKey(String ctParentEntityKey) {
        this.ctParentEntityKey = ctParentEntityKey;
    }

    @SimplePropertyAttribute
    public String getCtLinkEntityKey() {
        return ctLinkEntityKey;
    }

    public void setCtLinkEntityKey(String ctLinkEntityKey) {
        this.ctLinkEntityKey = ctLinkEntityKey;
    }

    @SimplePropertyAttribute
    public String getCtTableName() {
        return ctTableName;
    }

    public void setCtTableName(String ctTableName) {
        this.ctTableName = ctTableName;
    }

    @SimplePropertyAttribute
    public String getCtrlFldKeys() {
        return ctStrCtrlFldKeys;
    }

    public void setCtrlFldKeys(String ctrlFldKeys) {
        this.ctStrCtrlFldKeys = ctrlFldKeys;
        //对传入的字段串进行拆分
        String[] keys = ctrlFldKeys.split(",");
        this.arrCtrlFldKeys = new HashSet<String>();
        for (String key : keys) {
            if (StringUtils.isNotBlank(key) && !this.arrCtrlFldKeys.contains(key)) {
                this.arrCtrlFldKeys.add(key);
            }
        }
    }

    /**
     * Returns the internal set itself, not a copy, or null if setCtrlFldKeys was never called.
     */
    public HashSet<String> splitCtrlFldKeys() {
        return this.arrCtrlFldKeys;
    }
}
