/*
 * Reuses both IsNullAnalysis builders, switched to their negated forms by returning true from
 * isNegated.
 */
package kd.bos.entity.filter.constants;

/**
 * 不为空：IsNullAnalysis 的否定。
 */
public class IsNotNullAnalysis extends IsNullAnalysis {

    @Override
    boolean isNegated() {
        return true;
    }
}
