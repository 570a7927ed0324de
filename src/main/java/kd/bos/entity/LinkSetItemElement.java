/*
 * Describes one link-set item: linked and parent entity keys, a table name, and comma-separated
 * control field keys. The parent key is the primary key. The control keys are kept both as the raw
 * string and as a parsed set.
 */
package kd.bos.entity;

import java.util.HashSet;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class LinkSetItemElement {
    private String linkEntityKey;
    private String parentEntityKey;
    private String tableName;
    private String strCtrlFldKeys;
    private HashSet<String> arrCtrlFldKeys;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getParentEntityKey() {
        return this.parentEntityKey;
    }

    public void setParentEntityKey(String parentEntityKey) {
        this.parentEntityKey = parentEntityKey;
    }

    @SimplePropertyAttribute
    public String getLinkEntityKey() {
        return this.linkEntityKey;
    }

    public void setLinkEntityKey(String linkEntityKey) {
        this.linkEntityKey = linkEntityKey;
    }

    @SimplePropertyAttribute
    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @SimplePropertyAttribute
    public String getCtrlFldKeys() {
        return this.strCtrlFldKeys;
    }

    /**
     * Expects a non-null string. It splits on commas and keeps each non-blank piece once,
     * untrimmed: "a,,b,a" yields {a, b}, while " a" stays " a". Each call builds a new set.
     */
    public void setCtrlFldKeys(String ctrlFldKeys) {
        this.strCtrlFldKeys = ctrlFldKeys;
        String[] keys = ctrlFldKeys.split(",");
        this.arrCtrlFldKeys = new HashSet<>();

        for (String key : keys) {
            if (StringUtils.isNotBlank(key) && !this.arrCtrlFldKeys.contains(key)) {
                this.arrCtrlFldKeys.add(key);
            }
        }

    }

    /**
     * Returns the live set, or null until setCtrlFldKeys has run.
     */
    public HashSet<String> splitCtrlFldKeys() {
        return this.arrCtrlFldKeys;
    }
}
