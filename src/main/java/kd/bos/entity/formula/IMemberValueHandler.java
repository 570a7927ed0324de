package kd.bos.entity.formula;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Reads and writes one formula member (a field name, possibly a dotted path such as
 * "material.number" or "entryentity.qty") for the active row of a formula.
 */
public interface IMemberValueHandler {

    /**
     * With MemberVarParser's handler, null comes back when the owning row or any referenced object
     * along the path is missing.
     */
    Object getValue(Object activeRow);

    /**
     * rowIndex is used only when the value is written through the model, for an entity that is not
     * above the active row.
     */
    void setValue(Object activeRow, int rowIndex, Object value);

    /**
     * The handler of var as seen from rows of entityType, or null when var names no property or
     * its entity cannot be reached from these rows (rows of another entry can be reached only
     * through a model, at its current row). Row handlers are shared per owning entity through
     * rowHandlers.
     */
    static IMemberValueHandler create(IDataModel model, MainEntityType mainType, EntityType entityType, String var,
            Map<EntityType, IRowHandler> rowHandlers) {
        return MemberVarParser.createHandler(model, mainType, entityType, var, rowHandlers);
    }

    /** The properties along the member's path; see MemberVarParser.findPropertys. */
    static List<DynamicProperty> findPropertys(MainEntityType mainType, String var, boolean throwIfNotFound) {
        return MemberVarParser.findPropertys(mainType, var, throwIfNotFound);
    }
}
