package kd.bos.entity.nameversion;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One entry of NameVersionConfig*.xml: a base data entity whose name versions are read through
 * the given annotated class instead of the entity's own metadata.
 */
@DataEntityTypeAttribute(name = "NameVersionConfigItem")
public class NameVersionConfigItem {
    /**
     * Matched without case by NameVersionConfig.getItems.
     */
    private String entityName;
    /**
     * Name of the annotated class that the entity's name versions are read through; stored as
     * given.
     */
    private String className;

    @SimplePropertyAttribute(name = "EntityName")
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    @SimplePropertyAttribute(name = "ClassName")
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
