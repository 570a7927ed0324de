package kd.bos.entity.nameversion;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * The name-version configuration read from NameVersionConfig*.xml: its items, looked up by
 * entity name (ignoring case).
 */
@DataEntityTypeAttribute(name = "NameVersionConfig")
public class NameVersionConfig {
    /**
     * Items of every loaded file are appended here in load order; that order decides which item
     * wins in getItems(String).
     */
    List<NameVersionConfigItem> items = new ArrayList<>();

    @CollectionPropertyAttribute(name = "Items", collectionItemPropertyType = NameVersionConfigItem.class)
    public List<NameVersionConfigItem> getItems() {
        return items;
    }

    /**
     * Appends while holding this object's lock; a null list adds nothing.
     */
    public synchronized void addItems(List<NameVersionConfigItem> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    /**
     * The item of the entity, null when it has none; a later item for the same entity wins.
     */
    public NameVersionConfigItem getItems(String entityName) {
        NameVersionConfigItem found = null;
        for (NameVersionConfigItem item : items) {
            // Items without an entity name never match. The loop runs to the end, so the last
            // match is returned.
            if (item.getEntityName() != null && item.getEntityName().equalsIgnoreCase(entityName)) {
                found = item;
            }
        }
        return found;
    }
}
