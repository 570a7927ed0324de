/*
 * Metadata type for multi-dimensional references whose properties are ordered and hashed by the
 * stored flex property list. getOrderProperties maps each base data, assistant or text property to
 * the key after the first "__" in its name, with two leading characters dropped. It then returns
 * those properties in flex-property order. toString and hashCode build on that list, so
 * flexProperties must be set before either is called. The permission control type is a new default
 * instance on every call.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

/**
 * Description: 多维引用元数据类（业务建模多维引用 + 核算建模核算维度）
 */
@SdkPublic
public class FlexEntityType extends MainEntityType {

    private static final long serialVersionUID = 5345506331951212559L;

    /**
     * 多维引用表头属性
     */
    private String flexDataFormNumber;

    /**
     * 平台内部使用不建议调用
     */
    public void putIndex(String propName, int idx) {
    }

    private List<FlexProperty> flexProperties;

    public String getFlexDataFormNumber() {
        return flexDataFormNumber;
    }

    public void setFlexDataFormNumber(String flexDataFormNumber) {
        this.flexDataFormNumber = flexDataFormNumber;
    }

    public void setFlexProperties(List<FlexProperty> flexProperties) {
        this.flexProperties = flexProperties;
    }

    public List<FlexProperty> getFlexProperties() {
        return flexProperties;
    }

    public List<IDataEntityProperty> getOrderProperties() {
        Map<String, IDataEntityProperty> map = new HashMap<String, IDataEntityProperty>();
        for (IDataEntityProperty prop : this.getProperties()) {
            if (!((prop instanceof BasedataProp) || (prop instanceof AssistantProp) || (prop instanceof TextProp))) {
                continue;
            }
            // Example: a property named "xxabc__f1" becomes "abc__f1", splits into ["abc", "f1"]
            // and is stored under "f1"; if two properties share a key, the later one wins.
            String[] keys = prop.getName().substring(2).split("__");
            map.put(keys[1], prop);
        }
        List<IDataEntityProperty> list = new ArrayList<IDataEntityProperty>(10);
        for (FlexProperty flexProp : flexProperties) {
            // A flex field with no matching property adds null, so the list has one entry per flex
            // property.
            list.add(map.get(flexProp.getFlexField()));
        }
        return list;
    }

    @Override
    public synchronized PermissionControlType getPermissionControlType() {
        // 多维引用无动态权限
        return new PermissionControlType();
    }

    /**
     * Concatenates property names in flex-field order, skipping flex fields without a property.
     */
    public String toString() {
        List<IDataEntityProperty> list = getOrderProperties();
        StringBuilder sb = new StringBuilder();
        for (IDataEntityProperty prop : list) {
            if (prop != null)
                sb.append(prop.getName());
        }
        return sb.toString();
    }

    public int hashCode() {
        int hashcode = 0;
        List<IDataEntityProperty> list = getOrderProperties();
        if (list.size() == 0)
            return hashcode;
        String name = null;
        for (IDataEntityProperty prop : list) {
            if (prop != null) {
                name = prop.getName();
                break;
            }
        }
        if (name == null)
            return hashcode;
        // The prefix between index 2 and the first "__" of the first non-null name is hashed once.
        // Then each name is hashed from index prefix length plus 4, which skips the two lead
        // characters, the prefix and "__". For "xxabc__f1" idx is 7, so only "f1" is added. An
        // empty list or all-null entries give 0.
        int regex = name.indexOf("__");
        String prefix = name.substring(2, regex);
        for (int i = 0; i < prefix.length(); i++)
            hashcode = 31 * hashcode + prefix.charAt(i);
        int idx = prefix.length() + 4;
        for (IDataEntityProperty prop : list) {
            if (prop == null)
                continue;
            for (int i = idx; i < prop.getName().length(); i++)
                hashcode = 31 * hashcode + prop.getName().charAt(i);
        }
        return hashcode;
    }
}
