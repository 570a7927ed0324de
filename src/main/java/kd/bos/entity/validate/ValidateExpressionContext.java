package kd.bos.entity.validate;

import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.RowDataModel;

/**
 * The expression context of a validator's conditions: the row being validated and the validation
 * context.
 */
public class ValidateExpressionContext extends BOSExpressionContext {

    /**
     * Carries the operation's validation context beside the row model passed to the parent.
     */
    private final ValidateContext validateContext;

    public ValidateExpressionContext(RowDataModel rowDataModel, ValidateContext validateContext) {
        super(rowDataModel);
        this.validateContext = validateContext;
    }
}
