package kd.bos.entity.nameversion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.entity.MainEntityType;

/**
 * Builds the data-entity type of an annotated name-version class (NameVersion, NameVersionEntry)
 * mapped onto the tables of one base data entity: a type of its own per entity, so that table
 * aliases, route key and entry item type can be set without touching the class's shared type.
 */
public class NameVersionEntityType {
    /**
     * Built types shared by all callers, keyed by entity name, type name and metadata version. A
     * new version gets a new key, and the entries of older versions remain in the map.
     */
    private static final Map<String, DataEntityType> TYPES = new ConcurrentHashMap<>();
    private final DataEntityType type;

    public NameVersionEntityType(Class<?> cls) {
        // A new type for each instance, so alias, route key and item type change only this type.
        this.type = new DataEntityType(cls);
    }

    public NameVersionEntityType setAlias(String alias) {
        type.setAlias(alias);
        return this;
    }

    public NameVersionEntityType setDBRouteKey(String dbRouteKey) {
        type.setDBRouteKey(dbRouteKey);
        return this;
    }

    public DataEntityType getType() {
        return type;
    }

    /** Sets the item type of a collection property of this type (e.g. the entry rows). */
    public NameVersionEntityType setItemType(ICollectionProperty property, IDataEntityType itemType) {
        ((DataEntityType.CollectionProperty) property).setItemType(itemType);
        return this;
    }

    /**
     * The type of the class for the base data entity, built once per entity and metadata version:
     * named "<entity>_<name>" and set up by the initializer; null when the initializer refuses
     * (returns false), and then nothing is kept.
     */
    public static DataEntityType getDataEntityType(MainEntityType baseType, String name, Class<?> cls,
            Predicate<NameVersionEntityType> initializer) {
        // For entity "a", name "b" and version 5, the key is "a|b|5" and the type is named "a_b".
        String key = baseType.getName() + "|" + name + "|" + baseType.getVersion();
        DataEntityType dt = TYPES.get(key);
        if (dt == null) {
            NameVersionEntityType o = new NameVersionEntityType(cls);
            o.type.setName(baseType.getName() + "_" + name);
            // A refused type is not cached, so the next call builds and tests a new one.
            if (!initializer.test(o)) {
                return null;
            }
            dt = o.type;
            // Two threads may build a type for the same key. putIfAbsent keeps the first one
            // stored, and every caller returns that one.
            DataEntityType old = TYPES.putIfAbsent(key, dt);
            if (old != null) {
                dt = old;
            }
        }
        return dt;
    }
}
