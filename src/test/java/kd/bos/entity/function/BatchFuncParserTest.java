/*
 * Checks that a batch-capable expression function is fed by first collecting its argument sets
 * across all entry rows and then answering them in one batch call, and that the function library
 * keeps only catalogue entries whose run class loads. The first test walks the rows with
 * setRowContext, gathers BatchFuncRunParam sets through preCall, runs batchCall once, stores the
 * map in the context with setBatchRunResult, and then evaluates the expression, which reads the
 * stored result. Sq uses that stored result when it is present and its own plain square otherwise.
 * tearDown drops the function type cache and the request context.
 */
package kd.bos.entity.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.lang.Lang;
import kd.bos.testtools.EntityTypeBuilder;

/** Batch-capable functions (BatchFuncParser) and the function library (FunctionManage). */
class BatchFuncParserTest {

    /**
     * The batch feature on Dbl is what lets preCall evaluate the inner argument of Sq(Dbl(eqty))
     * for each row; getInstance hands back the same object because Dbl holds no state.
     */
    @FunctionFeatures(isSupportBatchRunParam = true)
    public static class Dbl implements BOSUDFunction {
        public String getName() { return "Dbl"; }
        public BOSUDFunction getInstance(ExpressionContext c) { return this; }
        public Object call(Object... p) { return ((BigDecimal) p[0]).multiply(BigDecimal.valueOf(2)); }
    }

    /**
     * Reuses the Dbl contract but, as the later assertion expects, Sq(Neg(eqty)) yields no batch
     * params, so Neg is treated as lacking the batch feature.
     */
    public static class Neg extends Dbl {
        public String getName() { return "Neg"; }
        public Object call(Object... p) { return ((BigDecimal) p[0]).negate(); }
    }

    /** Squares; batchCall adds 1000 so that a result read from the batch can be told apart. */
    public static class Sq implements BOSBatchFunction {
        /**
         * Static counter shared by every Sq instance; the test resets it just before batchCall so
         * it counts exactly the batch calls of that step.
         */
        static int batches;
        /**
         * Set only through getInstance; call dereferences it, so a Sq used directly without
         * getInstance has no context to read batch results from.
         */
        ExpressionContext ctx;
        public String getName() { return "Sq"; }
        public BOSUDFunction getInstance(ExpressionContext c) { Sq s = new Sq(); s.ctx = c; return s; }
        public Object call(Object... p) {
            OutValue<Object> out = new OutValue<>();
            // Worked case for the last row, eqty 2: Dbl gives 4, the stored batch value is 4
            // squared plus 1000, which is 1016; with no stored result the plain square 16 is
            // returned.
            return ctx.tryGetBatchRunResult(new BatchFuncRunParam("Sq", p), out) ? out.get() : ((BigDecimal) p[0]).pow(2);
        }
        public Map<BatchFuncRunParam, Object> batchCall(Set<BatchFuncRunParam> ps) {
            batches++;
            Map<BatchFuncRunParam, Object> m = new HashMap<>();
            // Each param maps to its first argument squared plus 1000; the argument must be a
            // BigDecimal or the cast fails.
            ps.forEach(p -> m.put(p, ((BigDecimal) p.getParams()[0]).pow(2).add(BigDecimal.valueOf(1000))));
            return m;
        }
    }

    @AfterEach
    void tearDown() {
        // Clears cached function types so the catalogue built in the second test cannot leak into
        // other tests.
        FunctionTypes.clearCache();
        RequestContext.set(null);
    }

    @Test
    void preCallCollectsRunParamsAndBatchCallAnswersThemOnce() {
        // A bill with a header decimal qty and an entry entryentity holding the decimal eqty that
        // the expression reads per row.
        MainEntityType bill = EntityTypeBuilder.builder("t8_batch", BillEntityType.class).addPKProp("id").addDecimal("qty")
                .addEntry("entryentity", "entryentity").addDecimal("eqty").getHeader().build();
        DynamicObject head = (DynamicObject) bill.createInstance();
        head.set("qty", BigDecimal.ONE);
        DynamicObjectCollection rows = head.getDynamicObjectCollection("entryentity");
        // Two rows share the value 1, so after doubling both produce the same argument set and
        // must collapse to one.
        for (int q : new int[] {1, 1, 2}) {
            rows.addNew().set("eqty", BigDecimal.valueOf(q));
        }
        FunctionManage lib = new FunctionManage();
        lib.addFuncs(Map.of("Sq", new Sq(), "Dbl", new Dbl(), "Neg", new Neg()));
        RowDataModel rowModel = new RowDataModel("entryentity", bill);
        BOSExpressionContext ctx = new BOSExpressionContext(rowModel);
        BOSExpression expr = new BOSExpression("Sq(Dbl(eqty)) + qty");
        BatchFuncParser parser = new BatchFuncParser();
        Set<BatchFuncRunParam> params = new HashSet<>();
        // preCall sees only the current row, so the row context must be switched before each call;
        // the HashSet merges the per-row results.
        for (int i = 0; i < rows.size(); i++) {
            rowModel.setRowContext(rows.get(i), i);
            params.addAll(parser.preCall(expr, ctx, lib));
        }
        // Rows 1, 1, 2 are doubled to 2, 2, 4, giving Sq params {2} and {4}; the repeated 2
        // appears once, which relies on BatchFuncRunParam equality over the name and argument
        // values.
        assertEquals(Set.of(new BatchFuncRunParam("Sq", new Object[] {BigDecimal.valueOf(2)}),
                new BatchFuncRunParam("Sq", new Object[] {BigDecimal.valueOf(4)})), params);

        Sq.batches = 0;
        Map<BatchFuncRunParam, Object> results = parser.batchCall(params, ctx, lib);
        // Both distinct params are answered by a single batchCall invocation.
        assertEquals(1, Sq.batches);
        ctx.setBatchRunResult(results);
        rowModel.setRowContext(rows.get(2), 2);
        // Row 2: Sq reads 1016 from the stored results and qty 1 is added, giving 1017; a result
        // of 17 would mean the batch value was ignored.
        assertEquals(new BigDecimal("1017"), CalcExprParser.getExpressionValue(expr, ctx, lib));

        // a parameter function without the batch feature, or an unknown function, gives no batch call
        assertTrue(parser.preCall(new BOSExpression("Sq(Neg(eqty))"), ctx, lib).isEmpty());
        // A function name missing from the library yields no params from preCall.
        assertTrue(parser.preCall(new BOSExpression("Nope(eqty)"), ctx, lib).isEmpty());
        // batchCall also returns an empty map for a function the library does not know.
        assertTrue(parser.batchCall(Set.of(new BatchFuncRunParam("Nope", new Object[0])), ctx, lib).isEmpty());
        // With the cap set to 1, the same two params give a result map of only one entry.
        ctx.setBatchResultMaxCount(1);
        assertEquals(1, parser.batchCall(params, ctx, lib).size());
    }

    @Test
    void libraryHoldsTheCatalogueFunctionsWithARunClass() {
        // FunctionManage.get() is called with an account and language set in the request context;
        // the standard catalogue is expected to map DateDiff to DateDiffFunc.
        RequestContext rc = new RequestContext();
        rc.setAccountId("t8_batch_acct");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        assertTrue(FunctionManage.get().getFuncMap().get("DateDiff") instanceof DateDiffFunc);

        FunctionTypes types = new FunctionTypes();
        // Three run classes: one that loads, one that does not exist and a blank name; only the
        // loadable one is kept.
        for (String cls : List.of(Dbl.class.getName(), "kd.bos.entity.function.NoSuchFunc", " ")) {
            FunctionType type = new FunctionType();
            type.setRunClass(cls);
            types.getFunctionTypes().add(type);
        }
        FunctionManage lib = FunctionManage.get(types);
        // The library key comes from getName ("Dbl"), not from the class name.
        assertEquals(Set.of("Dbl"), lib.getFuncMap().keySet());
    }
}
