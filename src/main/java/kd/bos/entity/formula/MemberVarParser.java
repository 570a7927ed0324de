package kd.bos.entity.formula;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;

/**
 * Resolves formula members ("qty", "entryentity.qty", "material.number") to the properties along
 * their path and builds the handlers that read and write them on a row.
 */
public class MemberVarParser {

    private MemberVarParser() {
    }

    /**
     * The properties along the member's path: the field (looked up in the whole entity, or in the
     * entity or entry named by the first part), then one property of each referenced type. An unknown
     * member gives an empty list, or a KDException when throwIfNotFound is set.
     */
    public static List<DynamicProperty> findPropertys(MainEntityType mainType, String var, boolean throwIfNotFound) {
        List<DynamicProperty> props = new ArrayList<>(2);
        // A null member splits into no parts, so it ends as not found below.
        String[] segs = var == null ? new String[0] : var.split("\\.");
        IDataEntityProperty prop = null;
        // Index of the next part to resolve after the first lookup.
        int next = 1;
        // A first part that names an entity or entry limits the field lookup to it:
        // "entryentity.qty" finds qty there and resumes at part 2. Otherwise the first part is
        // searched in the whole main entity: "material.number" resumes at part 1.
        if (segs.length > 1 && mainType.getAllEntities().containsKey(segs[0])) {
            prop = mainType.getAllEntities().get(segs[0]).getProperties().get(segs[1]);
            next = 2;
        } else if (segs.length > 0) {
            prop = mainType.findProperty(segs[0]);
        }
        // Each step either completes the path or enters the type of the current property; a
        // missing or non-dynamic property ends the loop as not found.
        while (prop instanceof DynamicProperty) {
            // All parts are used, and the last property closes the list: "material.number" gives
            // [material, number].
            if (next >= segs.length) {
                props.add((DynamicProperty) prop);
                return props;
            }
            IDataEntityType refType;
            if (prop instanceof ICollectionProperty) {
                // an entry property before a field only names the field's entity
                refType = ((ICollectionProperty) prop).getItemType();
            } else {
                props.add((DynamicProperty) prop);
                // A simple property with parts still left has no type to enter, so the member is
                // not found.
                refType = prop instanceof IComplexProperty ? ((IComplexProperty) prop).getComplexType() : null;
            }
            // next++ moves to the following part of the path.
            prop = refType == null ? null : refType.getProperties().get(segs[next++]);
        }
        if (throwIfNotFound) {
            throw new KDException(String.format(ResManager.loadKDString("未能找到字段 %1$s，或在当前实体 %2$s 的上下级中不能访问到。",
                    "RowDataModel_1", "bos-entity-metadata", new Object[0]), var, mainType.getName()));
        }
        // The empty list is immutable; callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Null when the member is unknown, its first property's parent is not an EntityType, or its
     * owner is not above entityType and no model is given.
     */
    static IMemberValueHandler createHandler(IDataModel model, MainEntityType mainType, EntityType entityType,
            String var, Map<EntityType, IRowHandler> rowHandlers) {
        List<DynamicProperty> props = findPropertys(mainType, var, false);
        if (props.isEmpty() || !(props.get(0).getParent() instanceof EntityType)) {
            return null;
        }
        EntityType owner = (EntityType) props.get(0).getParent();
        boolean reachable = false;
        // Walks from entityType up through its parents, comparing names without case. A null
        // entityType never reaches the owner.
        for (IDataEntityType t = entityType; t != null; t = t.getParent()) {
            if (t.getName().equalsIgnoreCase(owner.getName())) {
                reachable = true;
                break;
            }
        }
        // Without a model, an owner that is not above the row cannot be read at all.
        if (!reachable && model == null) {
            return null;
        }
        // One row handler is kept per owner in rowHandlers; a later call for the same owner reuses
        // it with the model captured by the first call.
        IRowHandler rowHandler = rowHandlers.computeIfAbsent(owner, o -> activeRow -> findRow(model, o, activeRow));
        // An owner that cannot be reached gets no row handler, so its reads and writes go through
        // the model.
        return new MemberValueHandler(model, props, reachable ? rowHandler : null);
    }

    /** Walks up from the active row to the row of the owning entity; the header comes from the model. */
    private static DynamicObject findRow(IDataModel model, EntityType owner, Object activeRow) {
        Object row = activeRow;
        // Climbs parent links to the owner's row. A non-DynamicObject active row, or reaching the
        // top without a match, falls through to the model.
        while (row instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) row;
            if (obj.getDataEntityType().getName().equalsIgnoreCase(owner.getName())) {
                return obj;
            }
            row = obj.getParent();
        }
        // Only the main entity's row can come from the model; any other owner gives null.
        return model != null && owner instanceof MainEntityType ? model.getDataEntity() : null;
    }

    /**
     * Reads a member from the owning row, then through each referenced object. Without a row
     * handler (an entity that is not above the row) the model's current row is read.
     */
    private static final class MemberValueHandler implements IMemberValueHandler {
        private final IDataModel model;
        private final List<DynamicProperty> props;
        private final IRowHandler rowHandler;

        MemberValueHandler(IDataModel model, List<DynamicProperty> props, IRowHandler rowHandler) {
            this.model = model;
            this.props = props;
            this.rowHandler = rowHandler;
        }

        @Override
        public Object getValue(Object activeRow) {
            Object value;
            int start = 0;
            if (rowHandler != null) {
                value = rowHandler.getRow(activeRow);
            } else {
                // model is non-null here, because createHandler leaves out the row handler only
                // when a model exists. The first property is read by name, so the loop starts at
                // the second.
                value = model.getValue(props.get(0).getName());
                start = 1;
            }
            for (int i = start; i < props.size(); i++) {
                // A missing row or an empty reference gives null rather than an exception.
                if (!(value instanceof DynamicObject)) {
                    return null;
                }
                value = props.get(i).getValue(value);
            }
            return value;
        }

        @Override
        public void setValue(Object activeRow, int rowIndex, Object value) {
            DynamicProperty first = props.get(0);
            DynamicObject row = rowHandler == null ? null : rowHandler.getRow(activeRow);
            // A one-part member is set on the row: through the model when there is one, otherwise
            // directly. Without a row, it is set by name at rowIndex.
            if (props.size() == 1) {
                if (row != null && model != null) {
                    model.setValue(first, row, value);
                } else if (row != null) {
                    first.setValue(row, value);
                } else if (model != null) {
                    model.setValue(first.getName(), value, rowIndex);
                }
                return;
            }
            // For a longer path, the first property's value comes from the row, or else from the
            // model at rowIndex.
            Object target = row != null ? first.getValue(row) : model != null ? model.getValue(first.getName(), rowIndex) : null;
            // Only the middle properties are walked. For [a, b, c], target becomes the value of b
            // on a's value, and c is set on it.
            for (int i = 1; i < props.size() - 1 && target instanceof DynamicObject; i++) {
                target = props.get(i).getValue(target);
            }
            // If any object along the path is missing, nothing is written and no error is raised.
            if (target instanceof DynamicObject) {
                props.get(props.size() - 1).setValue(target, value);
            }
        }
    }
}
