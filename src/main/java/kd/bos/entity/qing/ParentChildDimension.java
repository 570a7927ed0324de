/*
 * Describes a parent-child hierarchy dimension over Qing fields: a name and alias, the node id
 * field, the parent id field, optional display-name and sort fields, and a Necessary setting.
 * Fields attached through the constructors, the two field setters or addOtherFiled get the
 * dimension name as their group, so they share one group value. The name must be set before fields
 * are grouped. With the no-argument constructor the name stays null, so any field added later gets
 * a null group.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ParentChildDimension implements Serializable{
    /**
     * 必要性<br>
     * Indispensable 不可缺少 <br>
     * RootRepresented 根节点代表本身
     */
    public enum Necessary {
        /**
         * 不可缺少
         */
        Indispensable,
        /**
         * 根节点代表本身
         */
        RootRepresented
    }

    private String name;
    private String alias;
    private Field id;
    private Field parentId;
    private Field defaultDisplayName;
    private Field sortAccording;
    private Necessary necessary;

    public ParentChildDimension() {

    }

    public ParentChildDimension(String name, Field id, Field parentId) {
        // Rejects a null id, a null parentId, and a null or blank name; for example "  " throws
        // IllegalArgumentException.
        if (id == null || parentId == null || name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException();
        }
        // The trimmed name is stored as both name and default alias and used as the group, so "
        // org " becomes "org".
        name = name.trim();
        this.name = name;
        this.alias = name;
        this.id = id;
        this.id.setGroup(name);
        this.parentId = parentId;
        this.parentId.setGroup(name);
    }

    public ParentChildDimension(String name, String alias, Field id, Field parentId) {
        // alias is taken as given, not trimmed or checked, so it may be null.
        this(name, id, parentId);
        this.alias = alias;
    }

    /**
     * 父子维度名称
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * 父子维度别名
     *
     * @return String
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 节点编码字段
     *
     * @return Field
     */
    public Field getId() {
        return id;
    }

    /**
     * 节点父级编码字段
     *
     * @return Field
     */
    public Field getParentId() {
        return parentId;
    }

    /**
     * 节点默认显示名字段
     *
     * @param defaultDisplayName 节点默认显示名字段
     */
    public void setDefaultDisplayName(Field defaultDisplayName) {
        // Null is ignored and any earlier field is kept, so this setter and setSortAccording
        // cannot clear a value.
        if (defaultDisplayName != null) {
            this.defaultDisplayName = defaultDisplayName;
            this.defaultDisplayName.setGroup(name);
        }
    }

    /**
     * 节点显示名称字段
     *
     * @return Field
     */
    public Field getDefaultDisplayName() {
        return defaultDisplayName;
    }

    /**
     * 设置节点排序字段
     *
     * @param sortAccording 节点排序字段
     */
    public void setSortAccording(Field sortAccording) {
        if (sortAccording != null) {
            this.sortAccording = sortAccording;
            this.sortAccording.setGroup(name);
        }
    }

    /**
     * 节点排序字段
     *
     * @return sortAccording
     */
    public Field getSortAccording() {
        return sortAccording;
    }

    /**
     * 父子体系的必要性
     *
     * @return Necessary
     */
    public Necessary getNecessary() {
        return necessary;
    }

    /**
     * 设置父子体系的必要性
     *
     * @param necessary the necessary to set
     */
    public void setNecessary(Necessary necessary) {
        this.necessary = necessary;
    }

    /**
     * Package-private; the field is only given this dimension's group and is neither stored nor
     * returned here.
     */
    void addOtherFiled(Field other) {
        if (other != null) {
            other.setGroup(name);
        }
    }
}
