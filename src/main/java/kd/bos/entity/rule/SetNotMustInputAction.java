package kd.bos.entity.rule;

/**
 * Makes the field named by the "propertyname" parameter optional on each row the rule runs on.
 */
public class SetNotMustInputAction extends SetMustInputAction {

    /**
     * Same guards and per-row handling as the parent, only with mustInput false.
     */
    @Override
    public void execute(BRExecuteContext executeContext) {
        setMustInput(executeContext, false);
    }
}
