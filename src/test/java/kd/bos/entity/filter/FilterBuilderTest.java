/*
 * Checks FilterBuilder, which turns the rows of a FilterCondition for a bill type into three
 * forms. These are a QFilter, a SQL where-string with '?' placeholders plus its ordered parameter
 * list, and a readable description. Each row carries a left and a right bracket and a logic word
 * that joins it to the next row. Text, decimal, date, combo and base-data fields convert their
 * values differently. The static helpers are also used by the other filter tests, which build
 * their own bill types and sign in through signIn.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.exception.KDBizException;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: a filter condition (text, number, date, combo and base-data rows) -> QFilter, SQL text with parameters, description. */
class FilterBuilderTest {

    /**
     * Builds a bill type with the given name. It has id, a billno text field, a qty decimal, a
     * bizdate date, a status combo with values A and B, and a material base-data field pointing at
     * the name plus _mat. Each test passes its own name.
     */
    static BillEntityType billType(String name) {
        return EntityTypeBuilder.builder(name, BillEntityType.class).addPKProp("id").addText("billno").addDecimal("qty")
                .addDate("bizdate").addCombo("status", List.of(new ValueMapItem("", "A", new LocaleString("新建")),
                        new ValueMapItem("", "B", new LocaleString("审核"))))
                .addBaseData("material", name + "_mat").build();
    }

    /**
     * Wraps each raw value in a FilterValue and passes the compare type by its id; logic joins
     * this row to the next.
     */
    static SimpleFilterRow row(String left, CompareTypeEnum ct, String field, String right, String logic, Object... values) {
        List<FilterValue> list = new ArrayList<>();
        for (Object v : values) {
            list.add(new FilterValue(v));
        }
        return new SimpleFilterRow(left, ct.getId(), field, right, logic, list);
    }

    /** The account and user the filter tests run as. */
    static void signIn() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t7acct");
        // Every filter test here and in the sibling classes runs under this context, which is set
        // before each test and cleared after it.
        rc.setUserId("7001");
        RequestContext.set(rc);
    }

    @BeforeEach
    void setUp() {
        signIn();
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
    }

    @Test
    void conditionBecomesQFilterSqlAndDescription() {
        FilterCondition fc = new FilterCondition();
        // The open bracket here and the close bracket on the next row group the OR pair, as the
        // expected QFilter shows.
        fc.addFilterRow(row("(", CompareTypeEnum.LIKE, "billno", "", "OR", "A0"));
        fc.addFilterRow(row("", CompareTypeEnum.GREATER, "qty", ")", "AND", 5));
        // EQUAL on a date field becomes a half-open range. It runs from 2024-03-05 00:00:00 up to,
        // but not including, the next midnight, so the row has two parameters.
        fc.addFilterRow(row("", CompareTypeEnum.EQUAL, "bizdate", "", "AND", "2024-03-05"));
        fc.addFilterRow(row("", CompareTypeEnum.STATUSIN, "status", "", "AND", "A", "B"));
        fc.addFilterRow(row("", CompareTypeEnum.STATUSEQUAL, "status", "", "AND", "A"));
        fc.addFilterRow(row("", CompareTypeEnum.EQUAL, "material.number", "", "AND", "M01"));
        // IN on the decimal field converts the string values: 1 and 2 in the QFilter, 1.0 and 2.0
        // as parameters.
        fc.addFilterRow(row("", CompareTypeEnum.IN, "qty", "", "AND", "1", "2"));
        FilterBuilder fb = new FilterBuilder(billType("t7fb_bill"), fc);
        fb.buildFilter();

        // The rows after the bracketed pair form one group of their own, joined to it by AND.
        assertEquals("(billno LIKE '%A0%' OR qty > 5) AND (bizdate >= '2024-03-05 00:00:00' AND bizdate < '2024-03-06 00:00:00'"
                + " AND status IN ('A','B') AND status = 'A' AND material.number = 'M01' AND qty IN (1,2))", fb.getQFilter().toString());
        // one '?' per parameter, in order
        String sql = fb.getFilterString().replaceAll("\\s+", " ");
        // Whitespace is collapsed before comparing. Each value becomes one '?', and the date row
        // has two.
        assertEquals("( ( billno LIKE ? OR qty > ? ) AND (bizdate>=? and bizdate<?) AND status IN (?,?) AND status = ? AND"
                + " material.number = ? AND qty IN (?,?) )", sql);
        // Parameters in '?' order, as name=value. The LIKE value carries its wildcards, decimals
        // come as doubles and dates as ts literals.
        List<String> params = fb.getFilterObject().getParam().stream().map(p -> p.getName() + "=" + p.getValue()).toList();
        assertEquals(List.of("billno=%A0%", "qty=5.0", "bizdate={ts'2024/3/5 0:0:0'}", "bizdate={ts'2024/3/6 0:0:0'}",
                "status=A", "status=B", "status=A", "material.number=M01", "qty=1.0", "qty=2.0"), params);
        // Counts the '?' marks by removing them and comparing lengths. The count must equal the
        // number of parameters, 10 here.
        assertEquals(sql.length() - sql.replace("?", "").length(), params.size());
        String desc = fb.getFilterStringDesc();
        // The description shows the titles of combo values A and B rather than the values, and
        // joins list values with ';'.
        assertTrue(desc.contains("billno 包含 A0  或者") && desc.contains("status 在…之中 新建;审核") && desc.contains("qty 在…之中 1;2"), desc);
        // One QFilter per row: seven rows give seven filters.
        assertEquals(7, fb.getQFilters().size());

        // starts with / ends with: the parameters carry the wildcards of the QFilter hints
        FilterCondition like = new FilterCondition();
        like.addFilterRow(row("", CompareTypeEnum.LEFTLIKE, "billno", "", "AND", "SO"));
        like.addFilterRow(row("", CompareTypeEnum.RIGHTLIKE, "billno", "", "AND", "01"));
        FilterBuilder lb = new FilterBuilder(billType("t7fb_bill"), like);
        lb.buildFilter();
        // LEFTLIKE puts the wildcard after the value; RIGHTLIKE puts it before.
        assertEquals(List.of("SO%", "%01"), lb.getFilterObject().getParam().stream().map(p -> p.getValue()).toList());
    }

    @Test
    void rowsAddedAfterTheConditionAreJoinedToItsRows() {
        FilterCondition fc = new FilterCondition();
        fc.addFilterRow(row("", CompareTypeEnum.GREATER, "qty", "", "AND", 5));
        FilterBuilder fb = new FilterBuilder(billType("t7fb_bill3"), fc);
        // Fields added with addFilterField after construction come after the condition's row; that
        // row's AND links them.
        fb.addFilterField("billno", CompareTypeEnum.NOTEQUAL.getId(), "", "", List.of("''"), "AND");
        fb.addFilterField("qty", CompareTypeEnum.LESS.getId(), "", "", List.of("9"), "AND");
        fb.buildFilter();

        String sql = fb.getFilterString().replaceAll("\\s+", " ");
        assertTrue(sql.contains("qty > ?") && sql.contains("qty < ?"), sql);
        // "<> ''" keeps the placeholder of the parameter it binds, so later values stay in place
        List<String> params = fb.getFilterObject().getParam().stream().map(p -> p.getName() + "=" + p.getValue()).toList();
        // The NOTEQUAL value '' is a parameter like any other, sitting between the two qty values
        // in '?' order.
        assertEquals(List.of("qty=5.0", "billno=''", "qty=9.0"), params);
        assertEquals(sql.length() - sql.replace("?", "").length(), params.size(), sql);
    }

    @Test
    void everyValueOfANumberListIsChecked() {
        FilterCondition fc = new FilterCondition();
        // The first value, 1, is valid and x is second, so the error shows that every value is
        // checked, not just the first.
        fc.addFilterRow(row("", CompareTypeEnum.IN, "qty", "", "AND", "1", "x"));
        FilterBuilder fb = new FilterBuilder(billType("t7fb_bill2"), fc);
        // buildFilter throws rather than skipping the bad value.
        KDBizException e = assertThrows(KDBizException.class, fb::buildFilter);
        assertTrue(e.getMessage().contains("无效的输入值"), e.getMessage());
    }
}
