/*
 * Walks all fields of the model's entity type and keeps organization fields other than the changed
 * one that carry a non-empty org relation. For each row whose entity is that field's parent, it
 * asks the default value provider for a new organization and writes it only when one is returned.
 * It returns early when there is no provider or no rows.
 */
package kd.bos.entity.rule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.OrgProp;

/**
 * After the organization field named by the "orgField" parameter changed, recomputes every other
 * organization field that follows organizations through org relations, on the rows of its own
 * entity, with the model's default value provider.
 */
public class UpdateOrgDelegateAction extends BRAction {

    @Override
    public void execute(BRExecuteContext executeContext) {
        IDataModel model = executeContext.getModel();
        IDefValueProvider provider = model == null ? null : model.getService(IDefValueProvider.class);
        if (provider == null || executeContext.getDataEntities() == null) {
            return;
        }
        String orgField = (String) parameter.get("orgField");
        for (IDataEntityProperty field : model.getDataEntityType().getAllFields().values()) {
            if (!(field instanceof OrgProp) || field.getName().equals(orgField)) {
                continue;
            }
            OrgProp orgProp = (OrgProp) field;
            if (orgProp.getOrgRelation() == null || orgProp.getOrgRelation().isEmpty()) {
                continue;
            }
            for (RowDataEntity row : executeContext.getDataEntities()) {
                DynamicObject dataEntity = row.getDataEntity();
                // The type name must match the field's parent entity, so the field is set only on
                // rows of the entity that holds it.
                if (!dataEntity.getDataEntityType().getName().equals(orgProp.getParent().getName())) {
                    continue;
                }
                Object value = provider.getOrgDefValue(model, orgProp, new ChangeData(row.getRowIndex(), dataEntity, null, null));
                // A null default leaves the field's current value unchanged.
                if (value != null) {
                    orgProp.setFieldValue(model, dataEntity, value);
                }
            }
        }
    }
}
