/*
 * Marks one field required on each row the rule runs on, through the model's IUpdateView service,
 * and does nothing when the model, the rows or that service is absent; the subclass reuses
 * setMustInput with false.
 */
package kd.bos.entity.rule;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * Makes the field named by the "propertyname" parameter required on each row the rule runs on.
 */
public class SetMustInputAction extends BRAction {

    @Override
    public void execute(BRExecuteContext executeContext) {
        setMustInput(executeContext, true);
    }

    protected void setMustInput(BRExecuteContext executeContext, boolean mustInput) {
        if (executeContext.getModel() == null || executeContext.getDataEntities() == null) {
            return;
        }
        IUpdateView view = executeContext.getModel().getService(IUpdateView.class);
        if (view == null) {
            return;
        }
        String fieldKey = (String) parameter.get("propertyname");
        for (RowDataEntity row : executeContext.getDataEntities()) {
            IDataEntityType type = row.getDataEntity().getDataEntityType();
            // A row of the main entity is addressed with row index -1 (the header), while an entry
            // row passes its own row index.
            view.setMustInput(fieldKey, type instanceof MainEntityType ? -1 : row.getRowIndex(), mustInput);
        }
    }
}
