/*
 * Builds the empty-value test for a filter row as a QFilter, SQL text and script text, choosing
 * the form from the column type held in the context. Number columns other than BIT also count 0 as
 * empty, text columns count '' and ' ', and other types test only NULL; a subclass flips every
 * test to its negation through isNegated. No parameters are produced: the constants are written
 * into the text.
 */
package kd.bos.entity.filter.constants;

import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FilterScriptBuilder;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.orm.query.QFilter;

/**
 * 为空：NULL；数值字段还包括 0（未选的基础资料），文本字段还包括空串与空格。
 */
public class IsNullAnalysis implements IConditionVariableAnalysis {

    /** true: the condition is negated (NOTISNULL). */
    boolean isNegated() {
        return false;
    }

    @Override
    public void getVariableFilter(ConditionVariableContext ctx) {
        String f = ctx.getFieldName();
        int type = ctx.getColType();
        boolean not = isNegated();
        QFilter q;
        String sql;
        // BIT is kept out of the number branch, so a bit column is never tested against 0. E.g.
        // number field fqty gives (fqty IS NULL OR fqty = 0), and negated (fqty IS NOT NULL AND
        // fqty <> 0).
        if (FilterScriptBuilder.isNumberField(type) && type != java.sql.Types.BIT) {
            q = not ? new QFilter(f, "is not null", null).and(new QFilter(f, "<>", 0))
                    : QFilter.isNull(f).or(new QFilter(f, "=", 0));
            sql = not ? String.format("(%1$s IS NOT NULL AND %1$s <> 0)", f) : String.format("(%1$s IS NULL OR %1$s = 0)", f);
        } else if (FilterScriptBuilder.isStringField(type)) {
            q = not ? new QFilter(f, "is not null", null).and(new QFilter(f, "<>", "")).and(new QFilter(f, "<>", " "))
                    : QFilter.isNull(f).or(new QFilter(f, "=", "")).or(new QFilter(f, "=", " "));
            sql = not ? String.format("(%1$s IS NOT NULL AND %1$s <> '' AND %1$s <> ' ')", f)
                    : String.format("(%1$s IS NULL OR %1$s = '' OR %1$s = ' ')", f);
        } else {
            q = new QFilter(f, not ? "is not null" : "is null", null);
            sql = f + (not ? " IS NOT NULL" : " IS NULL");
        }
        ctx.setQFilter(q);
        ctx.setFilter(sql);
    }

    @Override
    public void getScriptFilter(ConditionVariableContext ctx) {
        // The script takes the field name from the row's filter field, not from ctx.getFieldName
        // as the SQL form does, and writes the script's != operator.
        String f = ctx.getFilterRow().getFilterField().getFieldName();
        int type = ctx.getColType();
        boolean not = isNegated();
        String script;
        if (FilterScriptBuilder.isNumberField(type) && type != java.sql.Types.BIT) {
            script = not ? String.format("(%1$s is not null and %1$s != 0)", f) : String.format("(%1$s is null or %1$s = 0)", f);
        } else if (FilterScriptBuilder.isStringField(type)) {
            script = not ? String.format("(%1$s is not null and %1$s != '' and %1$s != ' ')", f)
                    : String.format("(%1$s is null or %1$s = '' or %1$s = ' ')", f);
        } else {
            script = String.format("(%s %s)", f, not ? "is not null" : "is null");
        }
        ctx.setScript(script);
    }
}
