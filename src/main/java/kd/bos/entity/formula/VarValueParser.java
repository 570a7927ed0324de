/*
 * Turns expression variable names into values by asking an ExpressionContext for each one and
 * normalising the result: unresolved names become null, strings are trimmed, and locale values are
 * reduced to their default item.
 */
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.sdk.annotation.SdkPublic;

/**@
 * 表达式变量解析
 */
@SdkPublic
public class VarValueParser {

    private VarValueParser() {
    }

    /**@
     * 表达式变量取值
     * @param expression 表达式
     * @param expContext 表达式上下文对象
     * @return 表达式变量值
     */
    public static Map<String, Object> getVarValues(BOSExpression expression, ExpressionContext expContext) {

        // 获取表达式中的所有变量名
        String[] vars = expression.getVars().toArray(new String[0]);
        // Sorting fixes the lookup order alphabetically; the returned map is keyed by name and
        // keeps no order.
        Arrays.sort(vars);

        // 构造表达式上下文
        Map<String, Object> varValues = new HashMap<>(vars.length);
        for (int i = 0; i < vars.length; i++) {

            String var = vars[i];
            varValues.put(var, getVarValue(var, expContext));

        }

        return varValues;
    }

    /**@
     * 变量取值
     * @param var 变量名
     * @param expContext 表达式上下文对象
     * @return 变量值
     */
    public static Object getVarValue(String var, ExpressionContext expContext) {

        OutValue<Object> value = new OutValue<>();
        if (!expContext.tryGetValue(var, value)) {
            return null;
        }

        Object item = value.get();
        if (item instanceof String) {
            // Example: " 100 " becomes "100", so surrounding spaces never reach the formula.
            item = ((String) item).trim();
        } else if (item instanceof OrmLocaleValue) {
            item = ((OrmLocaleValue) item).getDefaultItem();
        }
        return item;
    }

}
