/*
 * Business-rule action that, for each row it is given, reads the organization in that row's
 * context and writes the current date in that organization's time zone into the configured date
 * field.
 */
package kd.bos.entity.rule;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.CurrentDateTimeService;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.DateTimeProp;

/**
 * Refills a date field whose default is today in an organization's time zone when that organization
 * field changes. The "expression" parameter holds DateField, orgField and Expression (the default's
 * function, "#CurrentDateOrgTZ#").
 */
public class FillDateTimeAction extends BRAction {

    private static final String CURRENT_DATE_ORG_TZ = "#CurrentDateOrgTZ#";

    @Override
    public void execute(BRExecuteContext executeContext) {
        IDataModel model = executeContext.getModel();
        @SuppressWarnings("unchecked")
        Map<String, String> expression = (Map<String, String>) parameter.get("expression");
        // A missing model, parameter map or row list, or any default expression other than the org
        // time-zone one, ends the action with the rows untouched.
        if (model == null || expression == null || executeContext.getDataEntities() == null
                || !CURRENT_DATE_ORG_TZ.equals(expression.get("Expression"))) {
            return;
        }
        IDataEntityProperty dateProp = model.getProperty(expression.get("DateField"));
        // An unknown date field key also ends the action without a change.
        if (dateProp == null) {
            return;
        }
        for (RowDataEntity row : executeContext.getDataEntities()) {
            // A row model bound to the row's entity type and index makes getValue and setValue
            // resolve fields against that row, not against the first row or the header.
            RowDataModel rowModel = new RowDataModel(row.getDataEntity().getDataEntityType().getName(), model);
            rowModel.setRowContext(row.getDataEntity(), row.getRowIndex());
            Object org = rowModel.getValue(expression.get("orgField"));
            // The last argument asks for a date-time value when the field is a DateTimeProp and a
            // plain date otherwise.
            rowModel.setValue(dateProp.getName(),
                    CurrentDateTimeService.getCurrentDateOrgTZ(org, false, dateProp instanceof DateTimeProp));
        }
    }
}
