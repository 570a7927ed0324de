/*
 * Pairs a cloned EntityType with the QFilter list built alongside it; the package-private
 * constructor limits creation to kd.bos.entity, and the getters return the stored references.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 此类用于多维引用的克隆主实体解析中，进行多维引用相关字段的替换返回
 */
public final class ExtendedEntityTypeByFlexPropResult {
    private EntityType cloneEntityType;
    private List<QFilter> qFilters;

    ExtendedEntityTypeByFlexPropResult(EntityType cloneEntityType, List<QFilter> qFilters) {
        this.cloneEntityType = cloneEntityType;
        this.qFilters = qFilters;
    }

    public EntityType getCloneEntityType() {
        return cloneEntityType;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
