package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * One model event that raises rules: its type, the entity whose rows it concerns, the rows and,
 * for a field change, the changed property.
 */
public class RaiseEventSource {

    /**
     * Fields are final; the row list is kept as given, not copied.
     */
    private final RaiseEventType raiseEventType;
    private final IDataEntityType dataEntityType;
    private final List<RowDataEntity> dataEntities;
    /**
     * Null unless the event is a field change.
     */
    private final IDataEntityProperty property;

    public RaiseEventSource(RaiseEventType raiseEventType, IDataEntityType dataEntityType, List<RowDataEntity> dataEntities,
            IDataEntityProperty property) {
        this.raiseEventType = raiseEventType;
        this.dataEntityType = dataEntityType;
        this.dataEntities = dataEntities;
        this.property = property;
    }

    public RaiseEventType getRaiseEventType() {
        return raiseEventType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public List<RowDataEntity> getDataEntities() {
        return dataEntities;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
