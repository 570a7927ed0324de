package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;
import kd.bos.formula.excel.UDFunction;

/**
 * A user-defined formula function of the function catalogue (its run class). The library keeps one
 * shared definition per class; getInstance gives the executor bound to an expression context, whose
 * call runs with the formula's evaluated arguments.
 */
public interface BOSUDFunction extends UDFunction {

    /** An executor of this function that reads its data through the given context. */
    BOSUDFunction getInstance(ExpressionContext expContext);
}
