// Stand-in for the platform's formula engine: a user-defined function that formulas can call by name.
package kd.bos.formula.excel;

public interface UDFunction {

    String getName();

    /** Runs the function on its evaluated arguments. */
    Object call(Object... params);
}
