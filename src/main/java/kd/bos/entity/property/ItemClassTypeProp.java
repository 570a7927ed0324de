package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

/**
 * The type field of a multi-type base data field (ItemClassProp): a combo whose value is the
 * number of the base data entity the row refers to, one item per allowed entity. Holds the
 * entity types of those base data, keyed by entity number.
 */
@SdkPublic
public class ItemClassTypeProp extends ComboProp {

    private static final long serialVersionUID = -1510231617389232719L;

    private List<String> baseEntityIds = new ArrayList<>();
    /**
     * Being transient, this field is null after deserialization, and getItemTypes recreates it.
     * The LinkedHashMap keeps types in the order they were added.
     */
    private transient Map<String, DynamicObjectType> itemTypes = new LinkedHashMap<>();
    /**
     * 12 is java.sql.Types.VARCHAR, the column for the entity number. setDbType may override it.
     */
    private int dbType = 12;

    @Override
    public int getDbType() {
        return dbType;
    }

    @Override
    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    /**
     * Numbers of the base data entities the field may refer to.
     */
    @SimplePropertyAttribute(name = "BaseEntityIds")
    public List<String> getBaseEntityIds() {
        return baseEntityIds;
    }

    public void setBaseEntityIds(List<String> baseEntityIds) {
        this.baseEntityIds = baseEntityIds;
    }

    public Map<String, DynamicObjectType> getItemTypes() {
        if (itemTypes == null) {
            itemTypes = new LinkedHashMap<>();
        }
        return itemTypes;
    }

    /**
     * Adds (or replaces) the entity type under its own name; null is ignored.
     */
    public void setItemType(DynamicObjectType itemType) {
        if (itemType != null) {
            // A later type with the same name replaces the earlier one.
            getItemTypes().put(itemType.getName(), itemType);
        }
    }

    public DynamicObjectType getItemType(String baseEntityId) {
        // A null id returns null without a map lookup.
        return baseEntityId == null ? null : getItemTypes().get(baseEntityId);
    }
}
