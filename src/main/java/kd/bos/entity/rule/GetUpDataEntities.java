package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * Maps the rows of an event table to the rows of a target table nearer the header: the parent row
 * of each event row (e.g. the entry row of a changed sub-entry row, or the header), each once. A
 * target that is not above the event rows gives its rows under their common parent.
 */
public class GetUpDataEntities {

    private final IDataModel model;
    private final IDataEntityType targetTable;
    private final List<RowDataEntity> eventRows;

    public GetUpDataEntities(IDataModel model, IDataEntityType eventTable, IDataEntityType targetTable,
            List<RowDataEntity> eventRows) {
        this.model = model;
        this.targetTable = targetTable;
        this.eventRows = eventRows;
    }

    public List<RowDataEntity> getRowDataEntitys() {
        // Same climb and descent: climbing stops at the target row, giving the parent, and the
        // identity set keeps each one once.
        return GetDownDataEntities.mapRows(model, targetTable, eventRows);
    }
}
