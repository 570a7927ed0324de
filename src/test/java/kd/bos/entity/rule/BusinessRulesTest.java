/*
 * Runs business rules against an in-memory data model of a bill with a quantity, customer, main
 * org, date and an entry of three rows. A test container subclass finds rules by the fields they
 * depend on and orders them by seq. Raising a field change therefore runs only the rules tied to
 * that field, queues them while suspended and fails on a rule that re-raises its own change.
 * MarkAction records each run in a static list that setUp clears, and a stub view records
 * must-input calls, so the tests assert on those two logs. Further cases cover mapping rules to
 * rows, condition parsing, the rules fields generate, and flow rules called through the flow
 * service.
 */
package kd.bos.entity.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.FieldRuleArgs;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.rule.kflow.KR;
import kd.bos.exception.KDBizException;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.kflow.service.FlowServiceImpl;
import kd.bos.lang.Lang;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Business rules: container queue, mapping to rows, BR / FieldMustInputBR / KR, and the rules fields generate. */
class BusinessRulesTest {

    /** Records "tag:rowIndex" per row; with parameter "raise" it raises qty's change again (a loop). */
    public static class MarkAction extends BRAction {
        /**
         * Shared by all actions and tests; setUp clears it before each test.
         */
        static final List<String> hits = new ArrayList<>();

        @Override
        public void execute(BRExecuteContext ctx) {
            // The tag comes from the action map given to the rule, and one hit is added per row
            // the action runs on.
            ctx.getDataEntities().forEach(r -> hits.add(parameter.get("tag") + ":" + r.getRowIndex()));
            if (parameter.containsKey("raise")) {
                // The container is passed in the context object so the action can raise the same
                // field change again.
                Container c = (Container) ctx.getContextObj().get("container");
                c.raise(new RaiseEventSource(RaiseEventType.FieldChanged, c.model.getDataEntityType(), ctx.getDataEntities(),
                        c.model.getProperty("qty")), ctx);
            }
        }
    }

    static class Container extends RuleContainer<BRExecuteContext> {
        /**
         * Rules this container can find; tests add, replace and clear them directly.
         */
        final List<AbstractRule> rules = new ArrayList<>();
        final IDataModel model;

        Container(IDataModel model) {
            this.model = model;
        }

        protected IDataModel getModel() { return model; }

        /**
         * A rule applies to a changed field only when its dependency set names that field; the
         * event type is not looked at.
         */
        protected List<AbstractRule> getFieldDependencyRules(IDataEntityProperty p, RaiseEventType t) {
            return rules.stream().filter(r -> r.getDepFldSet().contains(p.getName())).collect(Collectors.toList());
        }

        /**
         * No entity-level rules exist here, so only the field-dependency lookup returns anything.
         */
        protected List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType e, RaiseEventType t) {
            return new ArrayList<>();
        }

        protected List<AbstractRule> getEntityDependencyRules(IDataEntityType e, RaiseEventType t) {
            return new ArrayList<>();
        }

        protected IRuleCompariseon getRuleComparison() {
            // Rules run in ascending seq order.
            return (a, b) -> Integer.compare(a.getSeq(), b.getSeq());
        }
    }

    /**
     * The fields are created per test instance, so each test starts with a fresh bill, head and
     * rows.
     */
    private final MainEntityType bill = EntityTypeBuilder.builder("t8_rule_bill", BillEntityType.class).addPKProp("id")
            .addDecimal("qty").addBaseData("customer", "t8_rule_customer").addMainOrg("org").addDateTime("bizdate")
            .addEntry("entryentity", "entryentity").addDecimal("eqty").getHeader().build();
    private final DynamicObject head = (DynamicObject) bill.createInstance();
    private final DynamicObjectCollection rows = head.getDynamicObjectCollection("entryentity");
    private final SimpleDataModel model = new SimpleDataModel(bill, head);
    /**
     * Log of must-input and clear-validation calls made on the stub view.
     */
    private final List<String> view = new ArrayList<>();

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t8_rule_acct");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        MarkAction.hits.clear();
        // Head qty is 3 and the entry eqty values are 0, 2 and 4, which the conditions below split
        // on.
        head.set("qty", new BigDecimal("3"));
        for (int i = 0; i < 3; i++) {
            rows.addNew().set("eqty", BigDecimal.valueOf(i * 2));
        }
        // The stub view is registered as a model service so must-input rules have somewhere to
        // report.
        model.services.put(IUpdateView.class, new IUpdateView() {
            public void updateView(IDataEntityProperty p, DynamicObject d, int row, int parentRow) { }
            public void setMustInput(String key, int row, boolean must) { view.add(key + ":" + row + ":" + must); }
            public void clearValidation(String key) { view.add("clear:" + key); }
        });
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
    }

    /**
     * Action map naming MarkAction; tag labels the hits and ret decides which events keep the
     * action, as the mapping test shows with 1 kept and 4 dropped on a field change.
     */
    private static Map<String, Object> action(String tag, String ret) {
        return new HashMap<>(Map.of("class", MarkAction.class.getName(), "tag", tag, "ret", ret));
    }

    private static BR br(String source, String condition, Map<String, Object> trueAction, Map<String, Object> falseAction) {
        BR br = new BR();
        br.setSource(source);
        br.setPreCondition(condition);
        br.setEnabled(true);
        br.setTrueActions(new ArrayList<>(List.of(trueAction)));
        // The action lists are mutable copies; a null false action gives an empty list.
        br.setFalseActions(new ArrayList<>(falseAction == null ? List.of() : List.of(falseAction)));
        return br;
    }

    /**
     * Wraps each entry row with its index so hits read tag:index.
     */
    private List<RowDataEntity> entryRows() {
        List<RowDataEntity> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            list.add(new RowDataEntity(i, rows.get(i)));
        }
        return list;
    }

    @Test
    void brRunsTrueAndFalseActionsOnItsRows() {
        // eqty > 1 and qty = 3 holds for rows 1 and 2 (eqty 2 and 4) and fails for row 0, and the
        // true actions run before the false ones.
        BR br = br("entryentity", "eqty > 1 and qty = 3", action("T", "1"), action("F", "1"));
        BRExecuteContext ctx = new BRExecuteContext(model);
        ctx._dataEntities = entryRows();
        br.execute(ctx);
        assertEquals(List.of("T:1", "T:2", "F:0"), MarkAction.hits);

        // A fresh row list for the second rule; a condition that yields a number instead of true
        // or false throws KDBizException.
        ctx._dataEntities = entryRows();
        assertThrows(KDBizException.class, () -> br("entryentity", "eqty + 1", action("T", "1"), null).execute(ctx));
    }

    @Test
    void rulesAreMappedToTheRowsOfTheirSource() {
        BR entryRule = br("entryentity", "eqty > 1", action("T", "1"), action("F", "4"));
        // An entry rule raised from the head row gets all three entry rows, and its false action
        // with ret 4 is dropped for a field change.
        List<RuleDataEntities> down = RuleUtils.mapingRulesDataEntites(model, RaiseEventType.FieldChanged, List.of(entryRule),
                bill, List.of(new RowDataEntity(0, head)));
        assertEquals(1, down.size());
        assertEquals(3, down.get(0).DataEntities.size());
        assertEquals(1, down.get(0).Rule.getTrueActions().size());
        assertTrue(down.get(0).Rule.getFalseActions().isEmpty(), "an action for another event is left out");

        BR headRule = br("t8_rule_bill", "qty > 1", action("T", "255"), null);
        // A head rule raised from entry rows 1 and 2 is mapped up to the head object; an empty
        // rule list gives null rather than an empty list.
        List<RuleDataEntities> up = RuleUtils.mapingRulesDataEntites(model, RaiseEventType.FieldChanged, List.of(headRule),
                bill.getAllEntities().get("entryentity"), entryRows().subList(1, 3));
        assertEquals(head, up.get(0).DataEntities.get(0).getDataEntity());
        assertNull(RuleUtils.mapingRulesDataEntites(model, RaiseEventType.FieldChanged, List.of(), bill, List.of()));
        // a source that names no entity and no field gets no rows, and the other rules still get theirs
        List<RuleDataEntities> gone = RuleUtils.mapingRulesDataEntites(model, RaiseEventType.FieldChanged,
                List.of(br("t8_gone", "qty > 1", action("T", "1"), null), entryRule), bill, List.of(new RowDataEntity(0, head)));
        assertEquals(Map.of("t8_gone", 0, "entryentity", 3), gone.stream().collect(Collectors.toMap(r -> r.Rule.getSource(),
                r -> r.DataEntities == null ? 0 : r.DataEntities.size())));

        // g('...') calls name the condition fields, with dots kept.
        assertEquals(List.of("a", "b.c"), List.of(RuleUtils.getConditionFields("g('a') > g('b.c')")));
        ClientBR client = new ClientBR();
        client.setPreCondition("a+b-c > 1 and d = \"x\"");
        client.setTrueActions(List.of(Map.of("actionName", "setVisible", "actionClass", "ClientSetPropAction",
                "actionList", List.of(Map.of("prop", Map.of("fieldId", "f1"))))));
        // parseRules turns a client rule into script: and becomes &&, a double-quoted string
        // becomes single-quoted, and each action becomes a call such as setVisible('f1').
        Map<String, Object> parsed = RuleUtils.parseRules(client, new HashMap<>());
        String condition = (String) parsed.get("condition");
        assertEquals(List.of("a", "b", "c", "d"), List.of(RuleUtils.getConditionFields(condition)));
        assertTrue(condition.contains("&&") && condition.contains("'x'"), condition);
        assertEquals(List.of("setVisible('f1')"), parsed.get("actions"));
    }

    @Test
    void containerQueuesRulesWhileSuspendedAndStopsADeadLoop() {
        Container c = new Container(model);
        c.rules.add(br("t8_rule_bill", "qty > 1", action("C", "1"), null));
        BRExecuteContext ctx = new BRExecuteContext(model);
        RaiseEventSource qtyChanged = new RaiseEventSource(RaiseEventType.FieldChanged, bill, List.of(new RowDataEntity(0, head)),
                bill.getProperty("qty"));
        // qty is 3, so qty > 1 holds and the rule runs once on the head row, index 0.
        c.raise(qtyChanged, ctx);
        assertEquals(List.of("C:0"), MarkAction.hits);

        // Raises while suspended are queued and run on resume.
        c.suspend();
        c.raise(qtyChanged, ctx);
        c.raise(qtyChanged, ctx);
        assertEquals(1, MarkAction.hits.size(), "nothing runs while suspended");
        c.resume(ctx);
        assertEquals(2, MarkAction.hits.size(), "the same rule queued twice runs once");
        c.raise(new RaiseEventSource(RaiseEventType.FieldChanged, bill, List.of(new RowDataEntity(0, head)),
                bill.getProperty("org")), ctx);
        assertEquals(2, MarkAction.hits.size(), "no rule depends on org");

        Map<String, Object> loop = action("L", "1");
        loop.put("raise", true);
        c.rules.set(0, br("t8_rule_bill", "qty > 1", loop, null));
        ctx.setContextObj(new HashMap<>(Map.of("container", c)));
        // The action re-raises qty's change from inside the rule that change triggers, so the
        // container detects a loop and throws; the message names a dead loop.
        RuntimeException e = assertThrows(RuntimeException.class, () -> c.raise(qtyChanged, ctx));
        assertTrue(e.getMessage().contains("死循环"), e.getMessage());
        c.rules.clear();
        // With no rules left, the same raise runs nothing and does not throw.
        c.raise(qtyChanged, ctx);
    }

    @Test
    void fieldRulesOfBasedataDateAndOrgFields() {
        BasedataProp customer = (BasedataProp) bill.getProperty("customer");
        // A field that is not must-input generates no rules.
        assertTrue(customer.getFieldRules(new FieldRuleArgs(customer, "t8_rule_bill", null)).isEmpty(), "not must-input");
        customer.setMustInput(true);
        customer.setDisplayName(new LocaleString("Customer"));
        // The condition JSON gives the rule its condition, and qty, the field it names, becomes
        // its dependency.
        customer.setMustInputCondition("{\"RuleCondition\":\"qty > 10\",\"Id\":\"r1\",\"RuleDescription\":\"big\"}");
        List<AbstractRule> rules = customer.getFieldRules(new FieldRuleArgs(customer, "t8_rule_bill", null));
        FieldMustInputBR mustInput = (FieldMustInputBR) rules.get(0);
        assertEquals(java.util.Set.of("qty"), mustInput.getDepFldSet());
        // qty 3 fails qty > 10, so the view gets must-input false; once qty is 20 it gets true,
        // and row -1 marks a head field.
        mustInput.execute(new BRExecuteContext(model));
        head.set("qty", new BigDecimal("20"));
        mustInput.execute(new BRExecuteContext(model));
        assertEquals(List.of("customer:-1:false", "customer:-1:true"), view);

        DateTimeProp bizdate = (DateTimeProp) bill.getProperty("bizdate");
        FieldDefValue def = new FieldDefValue();
        def.setDefValueType(FieldDefValueType.Reference);
        def.setFuncName("#CurrentDateOrgTZ#");
        def.setFuncParameter("org");
        // A default that references the org's current date makes a date rule only when adding a
        // new bill, not on edit.
        bizdate.setDefValue2(def);
        OrgProp org = (OrgProp) bill.getProperty("org");
        assertTrue(bizdate.getFieldRules(new FieldRuleArgs(org, "t8_rule_bill", "EDIT")).isEmpty());
        AbstractRule dateRule = bizdate.getFieldRules(new FieldRuleArgs(org, "t8_rule_bill", "ADDNEW")).get(0);
        BRExecuteContext ctx = new BRExecuteContext(model);
        ctx._dataEntities = List.of(new RowDataEntity(0, head));
        // Run on the head row, the rule fills bizdate with a Date.
        dateRule.execute(ctx);
        assertTrue(head.get("bizdate") instanceof java.util.Date);

        // The main org field generates a rule that depends on org itself and runs
        // UpdateOrgDelegateAction.
        AbstractRule orgRule = org.getFieldRules(new FieldRuleArgs(org, "t8_rule_bill", null)).get(0);
        assertEquals(java.util.Set.of("org"), orgRule.getDepFldSet());
        assertEquals("kd.bos.entity.rule.UpdateOrgDelegateAction", orgRule.getTrueActions().get(0).get("class"));
    }

    @Test
    void flowRulesRunThroughTheFlowService() {
        // This flow service records each call and returns the parameters and results set on it.
        FlowServiceImpl flows = (FlowServiceImpl) ServiceFactory.getService(IFlowService.class);
        FlowParam event = new FlowParam("evt", ValueType.Custom, null);
        event.setTypeName("FieldChangedEvent");
        // Flow 8801 declares a view parameter and a custom event parameter typed as a
        // field-changed event; reference t8ref returns success.
        flows.setParameters("8801", List.of(new FlowParam("view", ValueType.View, null), event));
        ServiceResult ok = new ServiceResult();
        ok.setSuccess(true);
        flows.setResult("t8ref", ok);

        BR flowRule = br("t8_rule_bill", "", action("K", "1"), null);
        flowRule.setRuleType("KFlowRule");
        // A KFlowRule carries the flow id and reference in extProps; raising qty's change calls
        // the flow once and leaves the KR rules in the context under kRules.
        flowRule.setExtProps(Map.of("KFId", "8801", "RefId", "t8ref", "TriggerTime", 1));
        Container c = new Container(model);
        c.rules.add(flowRule);
        flowRule.setDepFldKeys("qty");
        BRExecuteContext ctx = new BRExecuteContext(model);
        ctx.setContextObj(new HashMap<>(Map.of("view", "V1")));
        RaiseEventSource qtyChanged = new RaiseEventSource(RaiseEventType.FieldChanged, bill, List.of(new RowDataEntity(0, head)),
                bill.getProperty("qty"));
        // Count before raising, because the service keeps calls made earlier.
        int before = flows.getCalls().size();
        c.raise(qtyChanged, ctx);
        @SuppressWarnings("unchecked")
        List<KR> krs = (List<KR>) ctx.getContextObj().get("kRules");
        assertEquals(1, krs.size());
        List<Object[]> calls = flows.getCalls();
        assertEquals(before + 1, calls.size());
        // Run directly, the KR reads the raised event from the context.
        ctx._raiseEventSources = List.of(qtyChanged);
        krs.get(0).execute(ctx);
        assertEquals(before + 2, flows.getCalls().size(), "a later call on the same thread runs the flow again");
        // Each call is [reference, parameter map]: the view parameter is filled from the view
        // entry of the context object, and the event parameter carries the changed field's name.
        Object[] call = calls.get(calls.size() - 1);
        assertEquals("t8ref", call[0]);
        @SuppressWarnings("unchecked")
        Map<String, FlowParam> params = (Map<String, FlowParam>) call[1];
        assertEquals("V1", params.get("view").getValue());
        assertEquals("qty", ((FlowParam) ((Map<?, ?>) params.get("evt").getValue()).get("fieldName")).getValue());

        // No parameters are set for flow 8802 here, so it has no view parameter and running it
        // fails.
        KR noView = new KR();
        noView.setKFId("8802");
        noView.setRefId("t8ref");
        ctx.getContextObj().put("kRules", List.of(noView));
        // The message reads the flow's number from kf_instance, so a row is inserted after
        // removing any row left from an earlier run.
        DB.execute(DBRoute.basedata, "delete from kf_instance where id = ?", new Object[] {8802L});
        DB.execute(DBRoute.basedata, "insert into kf_instance (id, number) values (?,?)", new Object[] {8802L, "KF8802"});
        String msg = assertThrows(RuntimeException.class, () -> noView.execute(ctx)).getMessage();
        assertTrue(msg.contains("KF8802") && msg.contains("flow 8802 view type parameter is not defined."), msg);
    }
}
