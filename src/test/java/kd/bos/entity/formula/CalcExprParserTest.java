/*
 * Checks formula evaluation on a bill with header fields and one entry. CalcExprParser evaluates
 * an ExpressionParameter against a RowDataModel set on one entry row, with an optional function
 * library. BOSExpression parses a formula into its variables and functions, or records a parse
 * error. The constructor fills the header and three entry rows, and tearDown clears the function
 * type cache and the context.
 */
package kd.bos.entity.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.lang.Lang;
import kd.bos.testtools.EntityTypeBuilder;

/** Formulas on a data row: CalcExprParser and BOSExpression. */
class CalcExprParserTest {

    /**
     * The header has qty, price, billno and bizdate; the entry entryentity has eqty and ename.
     */
    private final MainEntityType bill = EntityTypeBuilder.builder("t8_calc", BillEntityType.class).addPKProp("id")
            .addDecimal("qty").addDecimal("price").addText("billno").addDate("bizdate")
            .addEntry("entryentity", "entryentity").addDecimal("eqty").addText("ename").getHeader().build();
    private final DynamicObject head = (DynamicObject) bill.createInstance();
    private final DynamicObjectCollection rows = head.getDynamicObjectCollection("entryentity");

    CalcExprParserTest() {
        head.set("qty", new BigDecimal("3"));
        head.set("price", new BigDecimal("40.5"));
        // Row i gets eqty 2i and an ename padded with spaces: eqty is 0, 2 and 4 on rows 0, 1 and
        // 2.
        for (int i = 0; i < 3; i++) {
            DynamicObject row = rows.addNew();
            row.set("eqty", BigDecimal.valueOf(i * 2));
            row.set("ename", " n" + i + " ");
        }
    }

    @AfterEach
    void tearDown() {
        FunctionTypes.clearCache();
        RequestContext.set(null);
    }

    private Object eval(String formula, int row, FunctionManage lib) {
        // The active row and the row index both point at the chosen entry row, so unqualified
        // entry fields read that row.
        ExpressionParameter p = new ExpressionParameter(formula, new RowDataModel("entryentity", bill), lib);
        p.setActiveRow(rows.get(row));
        p.setRowIndex(row);
        return CalcExprParser.getExpressionValue(p);
    }

    @Test
    void evaluatesHeaderAndEntryFieldsOnEachRow() {
        // qty * price is 3 * 40.5 = 121.5, so the header part holds on every row. Row 0 fails on
        // eqty 0, and row 1 passes because its stored " n1 " still equals 'n1'.
        String cond = "qty * price > 100 and eqty >= 2 and ename = 'n1'";
        assertEquals(false, eval(cond, 0, new FunctionManage()));
        assertEquals(true, eval(cond, 1, new FunctionManage()));
        // On row 2, 121.5 + 4 = 125.5.
        assertEquals(0, new BigDecimal("125.5").compareTo((BigDecimal) eval("qty * price + eqty", 2, new FunctionManage())));
        // blank formula: true; unknown variable: null in the formula, not an error
        assertEquals(Boolean.TRUE, eval(" ", 0, null));
        assertEquals(true, eval("nosuchfield = null", 0, new FunctionManage()));
        // An incomplete expression passed as a BOSExpression evaluates to null.
        assertNull(CalcExprParser.getExpressionValue(new BOSExpression("qty >"), null, null));
    }

    @Test
    void catalogueFunctionRunsFromTheFunctionLibrary() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t8_calc_acct");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        head.set("bizdate", java.sql.Date.valueOf("2024-01-01"));
        // From 2024-01-01 to 2024-03-01 is 31 + 29 = 60 days in the leap year, and DateDiff
        // resolves even with no library passed.
        assertEquals(60, eval("DateDiff(bizdate, '2024-03-01')", 1, null));
        // 2 days plus eqty 2 on row 1 gives 4.
        assertEquals(true, eval("DateDiff(bizdate, '2024-01-03') + eqty = 4", 1, FunctionManage.get()));
    }

    @Test
    void expressionListsVariablesAndFunctionsOrMarksAnError() {
        BOSExpression expr = new BOSExpression("DateDiff(bizdate, TODAY()) > qty and entryentity.eqty > 0");
        assertFalse(expr.isError());
        // Qualified names such as entryentity.eqty are kept as written.
        assertEquals(Set.of("bizdate", "qty", "entryentity.eqty"), expr.getVars());
        assertEquals(Set.of("DateDiff", "TODAY"), expr.getFuncs());

        BOSExpression bad = new BOSExpression("qty > (1");
        assertTrue(bad.isError());
        // A formula that does not parse keeps no expression and prints its error message.
        assertNull(bad.getExpr());
        assertEquals(bad.getErrMessage(), bad.toString());
        // The same broken formula given as a string makes evaluation throw instead of returning
        // null.
        assertThrows(RuntimeException.class, () -> CalcExprParser.getExpressionValue("qty > (1", null, null));
    }
}
