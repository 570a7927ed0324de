package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * Maps the rows of an event table to the rows of a deeper target table: every target row below each
 * event row (e.g. all entry rows of a changed header), each once.
 */
public class GetDownDataEntities {

    private final IDataModel model;
    private final IDataEntityType targetTable;
    private final List<RowDataEntity> eventRows;

    public GetDownDataEntities(IDataModel model, IDataEntityType eventTable, IDataEntityType targetTable,
            List<RowDataEntity> eventRows) {
        this.model = model;
        this.targetTable = targetTable;
        this.eventRows = eventRows;
    }

    public List<RowDataEntity> getRowDataEntitys() {
        return mapRows(model, targetTable, eventRows);
    }

    /**
     * From each event row, goes up to the nearest row of the target or one of its parents, then down
     * to the target's rows below it. A detached row reaches the header through the model.
     */
    static List<RowDataEntity> mapRows(IDataModel model, IDataEntityType target, List<RowDataEntity> eventRows) {
        // Type names from the header down to the target, e.g. [header, entry, subentry].
        List<String> path = new ArrayList<>();
        for (IDataEntityType t = target; t != null; t = t.getParent()) {
            path.add(t.getName());
        }
        Collections.reverse(path);
        List<RowDataEntity> rows = new ArrayList<>();
        // Identity set: rows are deduplicated by object, not equals, so a row reached from several
        // event rows is added once.
        Set<DynamicObject> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RowDataEntity eventRow : eventRows) {
            Object obj = eventRow.getDataEntity();
            // Climb until a row's type is on the path; an event table beside the target stops at
            // their common parent, so all target rows under it are returned.
            while (obj instanceof DynamicObject && !path.contains(((DynamicObject) obj).getDataEntityType().getName())) {
                obj = ((DynamicObject) obj).getParent();
            }
            // The climb found no path row: only a header target falls back to the model's data
            // entity.
            if (!(obj instanceof DynamicObject) && model != null && target.getParent() == null) {
                obj = model.getDataEntity(true);
            }
            // Event rows that still reach no path row add nothing; no event rows give an empty
            // list.
            if (obj instanceof DynamicObject) {
                collectDown((DynamicObject) obj, path, rows, seen);
            }
        }
        return rows;
    }

    private static void collectDown(DynamicObject obj, List<String> path, List<RowDataEntity> rows, Set<DynamicObject> seen) {
        int level = path.indexOf(obj.getDataEntityType().getName());
        // At the target level the row itself is the result and the descent ends.
        if (level == path.size() - 1) {
            if (seen.add(obj)) {
                // The index is recomputed from the parent's collection rather than taken from the
                // event row.
                rows.add(new RowDataEntity(rowIndexOf(obj), obj));
            }
            return;
        }
        // A missing collection for the next level ends this branch.
        DynamicObjectCollection children = childRows(obj, path.get(level + 1));
        if (children != null) {
            for (DynamicObject child : children) {
                collectDown(child, path, rows, seen);
            }
        }
    }

    /** The row's position in its parent's collection; 0 for a header. */
    private static int rowIndexOf(DynamicObject row) {
        Object parent = row.getParent();
        if (parent instanceof DynamicObject) {
            DynamicObjectCollection siblings = childRows((DynamicObject) parent, row.getDataEntityType().getName());
            // A row not found in its parent's collection gets index 0, as a header does.
            if (siblings != null && siblings.indexOf(row) >= 0) {
                return siblings.indexOf(row);
            }
        }
        return 0;
    }

    /** The rows of the parent's collection property whose item type has this name, or null. */
    private static DynamicObjectCollection childRows(DynamicObject parent, String childTypeName) {
        for (IDataEntityProperty prop : parent.getDataEntityType().getProperties()) {
            // The first collection property whose item type has this name wins.
            if (prop instanceof ICollectionProperty && ((ICollectionProperty) prop).getItemType() != null
                    && childTypeName.equals(((ICollectionProperty) prop).getItemType().getName())) {
                return parent.getDynamicObjectCollection(prop.getName());
            }
        }
        return null;
    }
}
