package kd.bos.entity.rule;

/**
 * Orders queued rules: the smaller one runs first.
 */
@FunctionalInterface
public interface IRuleCompariseon {

    /**
     * A negative result runs rule1 first, a positive one rule2.
     */
    int compare(AbstractRule rule1, AbstractRule rule2);
}
