package kd.bos.entity.rule;

/**
 * Clears the client validation of the control named by the "controlKey" parameter (an entry that is
 * no longer required).
 */
public class ClearFormValidationAction extends BRAction {

    @Override
    public void execute(BRExecuteContext executeContext) {
        IRuleActionView view = executeContext.getModel() == null ? null
                : executeContext.getModel().getService(IRuleActionView.class);
        if (view != null) {
            view.clearValidation((String) parameter.get("controlKey"));
        }
    }
}
