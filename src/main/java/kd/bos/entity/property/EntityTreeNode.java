package kd.bos.entity.property;

import kd.bos.dataentity.utils.StringUtils;

/**
 * A node of the field tree that the designer and filter schemes show: a field key and caption
 * placed under its parent's path, e.g. key "name" under "customer" gives the tree key
 * "customer.name" and the caption "Customer.Name". A root node has blank parent key and name.
 */
public class EntityTreeNode {

    /** Depth of the tree: base data nested this deep only shows its id, number and name. */
    private static final int DEFAULT_LEVEL = 3;

    private final String key;
    private final String name;
    private final String parentKey;
    private final String parentName;
    private final boolean entry;
    private final boolean baseData;
    private final BasedataTypeEnum basedataTypeEnum;
    private final String baseEntityId;
    private boolean fieldPropAliasEmpty;

    public EntityTreeNode(String key, String name, String parentKey, String parentName, boolean isEntry,
            boolean isBaseData, BasedataTypeEnum basedataTypeEnum, String baseEntityId) {
        this.key = key;
        this.name = name;
        this.parentKey = parentKey;
        this.parentName = parentName;
        this.entry = isEntry;
        this.baseData = isBaseData;
        // Null becomes None, so getBasedataTypeEnum never returns null.
        this.basedataTypeEnum = basedataTypeEnum == null ? BasedataTypeEnum.None : basedataTypeEnum;
        this.baseEntityId = baseEntityId;
    }

    /** The node's own key. */
    public String getKey() {
        return key;
    }

    public String getTreeNodeKey() {
        return join(parentKey, key);
    }

    public String getTreeNodeName() {
        return join(parentName, name);
    }

    private static String join(String parent, String own) {
        if (StringUtils.isBlank(parent)) {
            // Without a parent the own part stands alone; a null own part gives "" rather than
            // null.
            return own == null ? "" : own;
        }
        // A blank own part gives the parent path unchanged, e.g. "customer" and "" give
        // "customer".
        return StringUtils.isBlank(own) ? parent : parent + "." + own;
    }

    public int getLevel() {
        // Always the fixed depth, whatever the node's real position in the tree.
        return DEFAULT_LEVEL;
    }

    public boolean isEntry() {
        return entry;
    }

    public boolean isBaseData() {
        return baseData;
    }

    public BasedataTypeEnum getBasedataTypeEnum() {
        return basedataTypeEnum;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public boolean isFieldPropAliasEmpty() {
        return fieldPropAliasEmpty;
    }

    public void setFieldPropAliasEmpty(boolean fieldPropAliasEmpty) {
        this.fieldPropAliasEmpty = fieldPropAliasEmpty;
    }
}
