package kd.bos.entity.rule;

/**
 * A business rule that runs in the client: RuleUtils.parseRules turns its condition and actions
 * into script text for the client. On the server it does nothing.
 */
public class ClientBR extends AbstractRule {

    /**
     * A no-op here; behavior changes belong in the generated client script.
     */
    @Override
    public void execute(RuleExecuteContext executeContext) {
        // runs in the client only
    }
}
