/*
 * Checks buildFilterScript, which returns two strings. The first is a script expression with the
 * values written in as literals; the second is its description. Brackets and logic words carry
 * over from the rows, with logic words in lower case in the script.
 */
package kd.bos.entity.filter;

import static kd.bos.entity.filter.FilterBuilderTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.exception.KDException;

/** Job: filter rows -> a script expression with literal values, and its description. */
class FilterScriptBuilderTest {

    /**
     * Built fresh before each test with the shared bill-type helper.
     */
    private BillEntityType type;

    @BeforeEach
    void setUp() {
        FilterBuilderTest.signIn();
        type = FilterBuilderTest.billType("t7fsb_bill");
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
    }

    @Test
    void rowsBecomeScriptWithLiterals() {
        FilterCondition fc = new FilterCondition();
        // The quote in O'N is escaped with a backslash in the script but shown as typed in the
        // description.
        fc.addFilterRow(row("(", CompareTypeEnum.LIKE, "billno", "", "OR", "O'N"));
        fc.addFilterRow(row("", CompareTypeEnum.GREATER, "qty", ")", "AND", 5));
        fc.addFilterRow(row("", CompareTypeEnum.EQUAL, "bizdate", "", "AND", "2024-03-05")); // a date-only field: the whole day
        fc.addFilterRow(row("", CompareTypeEnum.STATUSIN, "status", "", "AND", "A", "B"));
        fc.addFilterRow(row("", CompareTypeEnum.IN, "qty", "", "AND", "1", "2"));
        // Element 0 is the script and element 1 the description.
        String[] script = new FilterBuilder(type, fc).buildFilterScript();
        // Here the date range is closed, from 00:00:00 to 23:59:59 of the same day. It is written
        // in DATE() without zero-padded month and day.
        assertEquals("( ( billno like '%O\\'N%' or qty > 5 ) and bizdate >= DATE('2024-3-5 00:00:00') and bizdate <= DATE('2024-3-5 23:59:59')"
                + " and status IN ('A','B') and qty in (1,2) )", script[0].replaceAll("\\s+", " "));
        // The description keeps the date as entered and lists the combo titles in brackets,
        // separated by commas.
        assertEquals("( billno 包含 O'N or qty 大于 5 ) and bizdate 等于 2024-03-05 and status 在…之中 (新建,审核) and qty 在…之中 (1,2)",
                script[1].replaceAll("\\s+", " "));
    }

    @Test
    void invalidDateIsRefused() {
        FilterCondition fc = new FilterCondition();
        // A value that does not parse as a date is refused when the script is built, not when the
        // row is added.
        fc.addFilterRow(row("", CompareTypeEnum.EQUAL, "bizdate", "", "AND", "5 March"));
        KDException e = assertThrows(KDException.class, () -> new FilterBuilder(type, fc).buildFilterScript());
        assertTrue(e.getMessage().contains("请输入日期"), e.getMessage());
    }
}
