/*
 * Tests EntryType.getEntryNotMustInputRules, which turns an entry's must-input condition, a JSON
 * text, into a business rule that clears the entry's must-input check when the condition is false.
 * The helper builds a bill with one entry, sets the flag and the condition, and reloads the bill
 * through its JSON form. One case checks every part of the rule and its false action. Three more
 * get no rule: the entry is not must-input, the condition is blank, or the condition JSON is
 * empty.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.testtools.EntityTypeBuilder;

/** The rule that clears an entry's must-input check when the entry's must-input condition is false. */
class EntryTypeTest {

    private static EntryType entry(boolean mustInput, String condition) {
        BillEntityType bill = EntityTypeBuilder.builder("t5g_order", BillEntityType.class).addPKProp("id").addText("billtype")
                .addAmount("amount", null).addEntry("entry", "entry").addPKProp("id").addDecimal("qty").build();
        // The flag and the condition are set on this built instance and must then survive the JSON
        // round trip below.
        EntryType entry = EntityTypeBuilder.getEntry(bill, "entry");
        entry.setMustIuput(mustInput);
        entry.setMustInputCondition(condition);
        // as runtime metadata: through its JSON form
        return EntityTypeBuilder.getEntry((EntityType) EntityItemTypes.fromJsonString(EntityItemTypes.toJsonString(bill)), "entry");
    }

    @Test
    void ruleFromMustInputCondition() {
        // The Id, RuleDescription and RuleCondition keys of this JSON come back as the rule's id,
        // description and precondition.
        String condition = "{\"Id\":\"t5g_rule\",\"RuleDescription\":\"only for sales\","
                + "\"RuleCondition\":\"billtype = 'sale' and amount > 100\"}";
        // The form key passed in becomes the rule's source.
        List<AbstractRule> rules = entry(true, condition).getEntryNotMustInputRules("t5g_form");
        assertEquals(1, rules.size());
        AbstractRule rule = rules.get(0);
        assertTrue(rule instanceof BR);
        assertEquals("t5g_rule", rule.getId());
        assertEquals("t5g_form", rule.getSource());
        assertEquals("only for sales", rule.getDescription());
        assertEquals("billtype = 'sale' and amount > 100", rule.getPreCondition());
        // The same 255 shows up as the rule's RET number and as the action's "ret" string.
        assertEquals(255, rule.getRET());
        assertTrue(rule.isEnabled());
        Map<String, Object> action = rule.getFalseActions().get(0);
        assertEquals("kd.bos.entity.rule.ClearFormValidationAction", action.get("class"));
        assertEquals("entry", action.get("controlKey"));
        assertEquals("255", action.get("ret"));
        // The dependency fields are the field names that the condition expression refers to:
        // billtype and amount.
        assertEquals(Set.of("billtype", "amount"), action.get("dependencyFields"));

        assertTrue(entry(false, condition).getEntryNotMustInputRules("t5g_form").isEmpty(), "entry not must-input");
        // A condition of only whitespace counts as no condition at all.
        assertTrue(entry(true, " ").getEntryNotMustInputRules("t5g_form").isEmpty(), "no condition");
        assertTrue(entry(true, "{}").getEntryNotMustInputRules("t5g_form").isEmpty(), "empty condition");
    }
}
