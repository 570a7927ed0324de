package kd.bos.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * A reference from an entity type to another entity: the referenced number (Id), whether it is
 * the master reference, and the referenced properties to load, as a comma separated list.
 */
@SdkPublic
public class RefPropType implements Serializable {
    private static final long serialVersionUID = -2731380129535128911L;
    private String id;
    private boolean master;
    private String props;

    /**
     * The attribute names Id, Master and Props are the serialized names; renaming them changes the
     * metadata format.
     */
    @SimplePropertyAttribute(name = "Id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "Master")
    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    @SimplePropertyAttribute(name = "Props")
    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }

    /**
     * The property names of Props, trimmed, blanks left out, in their order; a new set per call,
     * so callers may add to it.
     */
    public Set<String> getPropSet() {
        // Insertion order kept and duplicates dropped: " number, ,name,number" gives [number,
        // name].
        Set<String> set = new LinkedHashSet<>();
        // Null or blank Props gives an empty set, never null.
        if (StringUtils.isNotBlank(props)) {
            for (String p : props.split(",")) {
                if (StringUtils.isNotBlank(p)) {
                    set.add(p.trim());
                }
            }
        }
        return set;
    }
}
