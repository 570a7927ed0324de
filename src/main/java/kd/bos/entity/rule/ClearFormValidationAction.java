package kd.bos.entity.rule;

import kd.bos.entity.datamodel.IUpdateView;

/**
 * Clears the client validation of the control named by the "controlKey" parameter (an entry that is
 * no longer required).
 */
public class ClearFormValidationAction extends BRAction {

    @Override
    public void execute(BRExecuteContext executeContext) {
        // Without a model or an update view there is nothing to clear, and the action does
        // nothing.
        IUpdateView view = executeContext.getModel() == null ? null
                : executeContext.getModel().getService(IUpdateView.class);
        if (view != null) {
            // The key is passed as stored, null included.
            view.clearValidation((String) parameter.get("controlKey"));
        }
    }
}
