/*
 * Checks FilterSqlBuilder and FilterRow on a FilterObject built directly. The rows are joined into
 * one bracketed where-clause with AND or OR, plus a combined QFilter and one QFilter per row. Rows
 * live in the FilterObject's own list, and parameters are collected in that object, so the order
 * of building decides the order of parameters.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.exception.KDBizException;

/** Job: filter rows -> one where-clause with brackets and AND / OR, the combined QFilter and the per-row QFilters. */
class FilterSqlBuilderTest {

    private BillEntityType type;
    /**
     * Rebuilt for each test, so its row and parameter lists start empty.
     */
    private FilterObject fo;

    @BeforeEach
    void setUp() {
        FilterBuilderTest.signIn();
        type = FilterBuilderTest.billType("t7sql_bill");
        fo = new FilterObject(type, true);
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
    }

    /**
     * Resolves the field path, picks the compare type by id and appends the row to fo. The row is
     * returned so a test can build it alone.
     */
    private FilterRow add(String left, CompareTypeEnum ct, String field, List<String> values, String right, LogicOperate logic) {
        FilterField ff = FilterField.create(type, field);
        FilterRow row = new FilterRow(type, fo, ff, left, ff.getCompareType(ct.getId()), values, right, logic);
        fo.getFilterRows().add(row);
        return row;
    }

    @Test
    void rowsJoinWithBracketsAndLogic() {
        // billno = 'X' AND (qty > 1 OR qty < 0), plus a LIKE row without a value that is ignored
        FilterRow first = add("", CompareTypeEnum.EQUAL, "billno", List.of("X"), "", LogicOperate.AND);
        add("(", CompareTypeEnum.GREATER, "qty", List.of("1"), "", LogicOperate.OR);
        add("", CompareTypeEnum.LESS, "qty", List.of("0"), ")", LogicOperate.AND);
        // With no value this LIKE row drops out of the SQL, the QFilter and the per-row list,
        // which holds three entries.
        add("", CompareTypeEnum.LIKE, "billno", List.of(), "", LogicOperate.AND);
        FilterResult r = new FilterSqlBuilder().buildFilter(fo, true, true);
        // The whole clause gets one more outer pair of brackets.
        assertEquals("( billno = ? AND ( qty > ? OR qty < ? ) )", r.getFilterGroup()[0].replaceAll("\\s+", " "));
        assertEquals("billno = 'X' AND (qty > 1 OR qty < 0)", r.getQFilter().toString());
        assertEquals(3, r.getQFilters().size());
        // FilterObject.buildFilter (as FilterBuilder calls it) gives the parameters in the order of the '?'
        fo.buildFilter(true);
        // The SQL matches what the builder gave, and fo now holds the parameters: the text value
        // as is and the decimals as doubles.
        assertEquals(r.getFilterGroup()[0], fo.getFilterResult().getFilterGroup()[0]);
        assertEquals(List.of("X", "1.0", "0.0"), fo.getParam().stream().map(p -> String.valueOf(p.getValue())).toList());

        // one row alone: SQL fragment, description and QFilter
        fo.getParam().clear();
        // Built alone, a row gives its SQL fragment at index 0 and its description at index 1.
        FilterResult one = first.getFilterResult();
        assertEquals("billno = ?", one.getFilterGroup()[0]);
        assertEquals("billno 等于 X", one.getFilterGroup()[1]);
        assertEquals("billno = 'X'", one.getQFilter().toString());
        // The row's result adds its one parameter to fo, which was emptied just before.
        assertEquals(1, fo.getParam().size());
    }

    @Test
    void unbalancedBracketIsRefused() {
        add("(", CompareTypeEnum.EQUAL, "billno", List.of("X"), "", LogicOperate.AND);
        add("", CompareTypeEnum.GREATER, "qty", List.of("1"), "", LogicOperate.AND);
        // The bracket opened on the first row is never closed, so the build fails.
        KDBizException e = assertThrows(KDBizException.class, () -> new FilterSqlBuilder().buildFilter(fo, true, true));
        assertTrue(e.getMessage().contains("左括号与右括号不匹配"), e.getMessage());
        // an empty row list gives an empty clause
        fo.getFilterRows().clear();
        // With no rows the clause is "" and there is no QFilter.
        FilterResult empty = new FilterSqlBuilder().buildFilter(fo, true, true);
        assertEquals("", empty.getFilterGroup()[0]);
        assertNull(empty.getQFilter());
    }
}
