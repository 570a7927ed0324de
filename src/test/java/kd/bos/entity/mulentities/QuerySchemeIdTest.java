/*
 * Six kinds of query-scheme bean are checked for ids that come back as numeric strings, differ
 * from each other, rise in the order getId is first called, and stay fixed on later reads; an id
 * set by hand to blanks is treated as absent and replaced.
 */
package kd.bos.entity.mulentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.mulentities.expr.QSIdentifierExpr;

/** Query-scheme beans take a unique id from DB.genGlobalLongId on first getId and keep it. */
class QuerySchemeIdTest {

    @Test
    void eachBeanGetsOneUniqueIncreasingId() {
        List<String> ids = new ArrayList<>();
        QuerySelectField select = new QuerySelectField();
        QuerySortField sort = new QuerySortField();
        QuerySourceJoinRelation join = new QuerySourceJoinRelation();
        QueryPlugInField plugin = new QueryPlugInField();
        QSConditionRow row = new QSConditionRow();
        QSIdentifierExpr expr = new QSIdentifierExpr("a.billno");
        ids.add(select.getId());
        ids.add(sort.getId());
        ids.add(join.getId());
        ids.add(plugin.getId());
        ids.add(row.getId());
        ids.add(expr.getId());

        // A set drops duplicates, so equal sizes prove that all six ids differ.
        assertEquals(ids.size(), new HashSet<>(ids).size());
        // All constructors ran before any getId, so the rising values follow the order of the
        // first reads.
        for (int i = 1; i < ids.size(); i++) {
            assertTrue(Long.parseLong(ids.get(i)) > Long.parseLong(ids.get(i - 1)));
        }
        // a second read keeps the id
        assertEquals(ids.get(0), select.getId());
        assertEquals(ids.get(4), row.getId());
        assertEquals(ids.get(5), expr.getId());
    }

    @Test
    void blankIdIsReplaced() {
        QSConditionRow row = new QSConditionRow();
        // Two spaces: blank but not empty.
        row.setId("  ");
        String id = row.getId();
        assertNotEquals("  ", id);
        // parseLong throws on a non-numeric id, which fails the test.
        assertTrue(Long.parseLong(id) > 0);
        assertEquals(id, row.getId());
    }
}
