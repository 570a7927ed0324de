/*
 * Runs validators against a bill type built in code, with a header and an entry. setUp wires a
 * ValidateContext, the entity key, an empty validation map and the data rows into a validator, and
 * messages() runs validate() and reads back the message texts. Changes to field properties, such
 * as must-input conditions, maximum lengths and scopes, are made on the test's own type. Code
 * rules go through the shared code-rule service, and tearDown clears them so a rule from one test
 * does not reach the next.
 */
package kd.bos.entity.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.coderule.api.ICoreCodeRuleService;
import kd.bos.coderule.service.CoreCodeRuleServiceImpl;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Validators: AbstractValidator messages, RequiredValidator and ScopeValidator. */
class ValidatorsTest {
    private static final String BILL = "t8_val_bill";
    /**
     * JUnit makes a new test instance for each test by default, so each test builds its own type
     * and its property changes stay local.
     */
    private final BillEntityType bill = EntityTypeBuilder.builder(BILL, BillEntityType.class).addPKProp("id").addText("billno")
            .addText("remark").addDecimal("qty").addMuliLangText("title")
            .addEntry("entryentity", "entryentity").addText("ename").addDecimal("eqty").getHeader().build();
    /**
     * The cast reaches clear() and addCodeRule, which the tests need to reset rules and to
     * register one for the bill.
     */
    private final CoreCodeRuleServiceImpl codeRules = (CoreCodeRuleServiceImpl) ServiceFactory.getService(ICoreCodeRuleService.class);

    @AfterEach
    void tearDown() {
        codeRules.clear();
    }

    private DynamicObject bill(Object id, String billno) {
        DynamicObject d = (DynamicObject) bill.createInstance();
        d.set("id", id);
        d.set("billno", billno);
        return d;
    }

    /**
     * count becomes the context's data-entity length, which decides the bill-number prefix: with 2
     * messages start with the bill no, with 1 they don't. "Save" becomes each error's title.
     */
    private <T extends AbstractValidator> T setUp(T v, int count, OperateOption option, ExtendedDataEntity... rows) {
        ValidateContext ctx = new ValidateContext(bill, option);
        ctx.setOperateName("Save");
        ctx.setDataEntityLength(count);
        v.setValidateContext(ctx);
        v.setEntityKey(BILL);
        v.setValidation(new java.util.HashMap<>());
        v.setDataEntities(rows);
        return v;
    }

    /**
     * The validate result accumulates across runs: a second run's message follows the first's
     * instead of replacing it.
     */
    private static List<String> messages(AbstractValidator v) {
        v.validate();
        return v.getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    private RequiredValidator required(String field) {
        FieldProp p = (FieldProp) bill.findProperty(field);
        // The upper-cased key is the display name, so messages can be checked for text such as
        // "ENAME".
        return new RequiredValidator(p, field, field.toUpperCase(), p.getValueComparator());
    }

    @Test
    void messagesGetLevelsAndTheBillNoPrefix() {
        // The second constructor argument is the bill's index in the operation, and the third is
        // the row index, as the entry rows below use.
        ExtendedDataEntity one = new ExtendedDataEntity(bill(1L, "B001"), 0, 0, "B001");
        ExtendedDataEntity two = new ExtendedDataEntity(bill(2L, "B002"), 1, 0, "B002");
        // This code is expected to surface as AttTimeout's code. A row with no code of its own
        // gets "errorcode_001".
        two.setValidataErrorCode("timeout");
        AbstractValidator v = setUp(new AbstractValidator() {
            public void validate() {
                addErrorMessage(one, "bad");
                addWarningMessage(two, "careful");
                addFatalErrorMessage(one, "broken");
                addMessage(one, "note", ErrorLevel.Info);
            }
        }, 2, new OperateOption(), one, two);
        v.validate();
        List<OperateErrorInfo> infos = v.getValidateResult().getAllErrorInfo();
        // Only three levels are listed, so the Info message added last is not recorded.
        assertEquals(List.of(ErrorLevel.Error, ErrorLevel.Warning, ErrorLevel.FatalError),
                infos.stream().map(OperateErrorInfo::getLevel).collect(Collectors.toList()));
        // With two bills, the bill no and a full-width colon plus a space come before the text.
        assertEquals("B001： bad", infos.get(0).getMessage());
        assertEquals("Save", infos.get(0).getTitle());
        assertEquals(1L, infos.get(0).getPkValue());
        assertEquals(ValidataErrorCode.AttTimeout.getCode(), infos.get(1).getErrorCode());
        assertEquals("errorcode_001", infos.get(0).getErrorCode());
        // Each recorded message adds its row again, so one appears twice, and the unrecorded Info
        // call adds nothing.
        assertEquals(List.of(one, two, one), v.getFalseDataEntities());

        // a single bill gets no prefix; a validate prefix field takes the bill no's place
        AbstractValidator single = setUp(new AbstractValidator() {
            public void validate() {
                addErrorMessage(one, "bad");
            }
        }, 1, new OperateOption(), one);
        // With a single bill, the message has no prefix.
        assertEquals(List.of("bad"), messages(single));
        one.getDataEntity().set("remark", "R-1");
        single.getValidateContext().setValidatePrefix("remark");
        // The first run's message is still at index 0, so the second run's is at index 1, with the
        // remark value in place of the bill no.
        assertEquals("R-1： bad", messages(single).get(1));
    }

    @Test
    void requiredValidatorReportsEmptyFields() {
        DynamicObject full = bill(1L, "B1");
        full.set("remark", "x");
        DynamicObject empty = bill(2L, "B2");
        // Only the bill without a remark is reported.
        assertEquals(1, messages(setUp(required("remark"), 2, new OperateOption(),
                new ExtendedDataEntity(full, 0, 0, "B1"), new ExtendedDataEntity(empty, 1, 0, "B2"))).size());

        // entry rows, under a must-input condition on an entry field
        ((TextProp) bill.findProperty("ename")).setMustInputCondition("{\"RuleCondition\":\"eqty > 10\"}");
        // The condition is JSON with a RuleCondition over the entry's eqty. The rows hold 0, 10
        // and 20, so only the third meets eqty > 10.
        DynamicObject d = bill(3L, "B3");
        ExtendedDataEntity[] rows = new ExtendedDataEntity[3];
        for (int i = 0; i < 3; i++) {
            DynamicObject row = d.getDynamicObjectCollection("entryentity").addNew();
            row.set("eqty", BigDecimal.valueOf(i * 10));
            rows[i] = new ExtendedDataEntity(row, 0, i, "B3");
        }
        RequiredValidator ename = setUp(required("ename"), 1, new OperateOption(), rows);
        // The function library must be on the context before initializeConfiguration parses the
        // condition.
        ename.getValidateContext().setFuncLib(new kd.bos.entity.function.FunctionManage());
        ename.initializeConfiguration();
        // The field the condition reads is added to the properties the validator asks to load.
        assertTrue(ename.preparePropertys().contains("eqty"));
        List<String> msgs = messages(ename);
        assertEquals(1, msgs.size());
        // The single message names row "3" (the third row, counted from 1) and the display name.
        assertTrue(msgs.get(0).contains("3") && msgs.get(0).contains("ENAME"), msgs.get(0));
        // The prompt field points at the entry through its "ek" key.
        assertEquals("entryentity", ename.getValidateResult().getPromptField().get(0).buildActionData().get("ek"));

        // a header condition that is false for the first bill still leaves the next bill checked
        ((TextProp) bill.findProperty("remark")).setMustInputCondition("{\"RuleCondition\":\"qty > 10\"}");
        DynamicObject big = bill(5L, "B5");
        big.set("qty", BigDecimal.valueOf(20));
        RequiredValidator remark = setUp(required("remark"), 2, new OperateOption(),
                new ExtendedDataEntity(bill(4L, "B4"), 0, 0, "B4"), new ExtendedDataEntity(big, 1, 0, "B5"));
        remark.getValidateContext().setFuncLib(new kd.bos.entity.function.FunctionManage());
        remark.initializeConfiguration();
        List<String> remarkMsgs = messages(remark);
        assertEquals(1, remarkMsgs.size());
        assertTrue(remarkMsgs.get(0).startsWith("B5"), remarkMsgs.get(0));
        ((TextProp) bill.findProperty("remark")).setMustInputCondition(null);

        // a condition that does not parse, or a field the condition names that does not exist
        ((TextProp) bill.findProperty("ename")).setMustInputCondition("{\"RuleCondition\":\"eqty > (1\"}");
        // A condition that does not parse fails in the RequiredValidator constructor. An unknown
        // field passes construction and fails only in initializeConfiguration.
        assertThrows(KDBizException.class, () -> required("ename"));
        ((TextProp) bill.findProperty("ename")).setMustInputCondition("{\"RuleCondition\":\"nosuch > 1\"}");
        assertThrows(KDBizException.class, () -> setUp(required("ename"), 1, new OperateOption(), rows).initializeConfiguration());
        ((TextProp) bill.findProperty("ename")).setMustInputCondition(null);
    }

    @Test
    void requiredLanguagesAndTheBillNo() {
        // A bill no of one space counts as blank.
        DynamicObject d = bill(1L, " ");
        LocaleString title = new LocaleString();
        title.setItem("zh_CN", "标题");
        d.set("title", title);
        RequiredValidator v = setUp(required("title"), 1, new OperateOption(), new ExtendedDataEntity(d, 0, 0, " "));
        // Both languages are required but only zh_CN is filled, so the one message names en_US as
        // switchLang renders it.
        v.getValidateContext().setMustInputLang(List.of("zh_CN", "en_US"));
        List<String> msgs = messages(v);
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0).contains(ValidateContext.switchLang(List.of("en_US"))), msgs.get(0));

        // Once billno is the type's number field, the blank number is reported. Setting
        // skipbillnovalidator to "true", or registering a code rule for the bill, stops that
        // message.
        bill.setBillNo("billno");
        ExtendedDataEntity row = new ExtendedDataEntity(d, 0, 0, " ");
        assertEquals(1, messages(setUp(required("billno"), 1, new OperateOption(), row)).size());
        OperateOption skip = new OperateOption();
        skip.setVariableValue("skipbillnovalidator", "true");
        assertEquals(0, messages(setUp(required("billno"), 1, skip, row)).size());
        codeRules.addCodeRule(BILL, null);
        assertEquals(0, messages(setUp(required("billno"), 1, new OperateOption(), row)).size());
    }

    @Test
    void scopeValidatorChecksLengthAndRange() {
        ((TextProp) bill.findProperty("remark")).setMaxLenth(5);
        DecimalProp eqty = (DecimalProp) bill.findProperty("eqty");
        eqty.setMax(new BigDecimal("100"));
        // "[,100]" has no lower bound. The 150 row fails and the message quotes the value and the
        // scope, while the null row gives no message.
        eqty.setDataScope("[,100]");
        DynamicObject d = bill(1L, "B1");
        d.set("remark", "abcdefg");
        DynamicObject ok = bill(2L, "B2");
        ok.set("remark", " abcde ");
        assertEquals(1, messages(setUp(new ScopeValidator((DynamicProperty) bill.findProperty("remark"), "remark", "remark"), 2,
                new OperateOption(), new ExtendedDataEntity(d, 0, 0, "B1"), new ExtendedDataEntity(ok, 1, 0, "B2"))).size());

        DynamicObject r0 = d.getDynamicObjectCollection("entryentity").addNew();
        r0.set("eqty", new BigDecimal("150"));
        DynamicObject r1 = d.getDynamicObjectCollection("entryentity").addNew();
        r1.set("eqty", null);
        List<String> msgs = messages(setUp(new ScopeValidator(eqty, "eqty", "eqty"), 1, new OperateOption(),
                new ExtendedDataEntity(r0, 0, 0, "B1"), new ExtendedDataEntity(r1, 0, 1, "B1")));
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0).contains("150") && msgs.get(0).contains("[,100]"), msgs.get(0));
    }
}
