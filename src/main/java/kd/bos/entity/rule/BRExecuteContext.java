package kd.bos.entity.rule;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * The context of business rules run on a data model.
 */
public class BRExecuteContext extends RuleExecuteContext {

    /**
     * May be null; actions check it before use.
     */
    private final IDataModel model;

    public BRExecuteContext(IDataModel model) {
        this.model = model;
    }

    public IDataModel getModel() {
        return model;
    }

    /** The rows the current rule (or action group) runs on. */
    public List<RowDataEntity> getDataEntities() {
        // Returns the inherited list itself, so changes through it affect the context.
        return _dataEntities;
    }
}
