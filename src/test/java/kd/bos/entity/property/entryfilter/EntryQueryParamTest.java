/*
 * Turns an entry query parameter's filter items and default filter rows into one FilterCondition.
 * It checks both the resulting row list and the QFilter that FilterBuilder makes from it against a
 * built entity type. setUp puts an account and user into the request context, and tearDown clears
 * it.
 */
package kd.bos.entity.property.entryfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: an entry's filter items and default rows -> a filter condition (and through FilterBuilder a QFilter). */
class EntryQueryParamTest {

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t7acct");
        rc.setUserId("7091");
        RequestContext.set(rc);
    }

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
    }

    /**
     * Builds a filter item from a compare type's id; with no display properties the item gets
     * null, not an empty array.
     */
    private static EntryFilterItemInfo item(String prop, CompareTypeEnum ct, Object value, String... displayProps) {
        EntryFilterItemInfo item = new EntryFilterItemInfo(prop, ct.getId(), value);
        item.setDisplayProps(displayProps.length == 0 ? null : displayProps);
        return item;
    }

    @Test
    void itemsAndDefaultRowsBecomeOneCondition() {
        EntryQueryParam param = new EntryQueryParam();
        // STATUSIN with a real field name is written under that name and with the same compare id
        // as IN.
        EntryFilterItemInfo status = item("status", CompareTypeEnum.STATUSIN, List.of("A", "B"));
        status.setRealFieldName("entry.status");
        param.setFilterItems(List.of(item("material", CompareTypeEnum.LIKE, "M", "number", "name"),
                item("qty", CompareTypeEnum.IN, "1,,2"), status, item("qty", CompareTypeEnum.IN, ",")));
        param.setDefaultFilterRows(List.of(new SimpleFilterRow("", CompareTypeEnum.GREATER.getId(), "qty", "", "AND",
                List.of(new FilterValue("0")))));
        // Items come first in their given order, then the default rows. A LIKE item with two
        // display properties becomes a bracketed OR pair, one row per property. The text 1,,2
        // splits into values 1 and 2 with the empty part dropped, while a lone comma stays one
        // value.
        FilterCondition fc = param.buildFilterCondition();

        List<String> rows = fc.getFilterRow().stream().map(r -> r.getLeftBracket() + r.getFieldName() + "[" + r.getCompareType()
                + "]" + r.getValue().stream().map(FilterValue::getValue).toList() + r.getRightBracket() + " " + r.getLogic()).toList();
        assertEquals(List.of("(material.number[0][M] OR", "material.name[0][M]) AND", "qty[17][1, 2] AND",
                "entry.status[17][A, B] AND", "qty[17][,] AND", "qty[22][0] AND"), rows);

        // the condition as FilterBuilder reads it (the "," item is a number the builder rejects, so it is left out)
        fc.getFilterRow().remove(4);
        // The fields live in the entry t7eq_entry, so every field in the QFilter carries that
        // table prefix.
        BillEntityType type = EntityTypeBuilder.builder("t7eq_bill", BillEntityType.class).addPKProp("id")
                .addEntry("entry", "t7eq_entry").addBaseData("material", "t7eq_mat").addDecimal("qty")
                .addCombo("status", List.of(new ValueMapItem("", "A", new LocaleString("A")))).build();
        FilterBuilder fb = new FilterBuilder(type, fc);
        fb.buildFilter();
        // LIKE becomes %M%, and the bracketed pair stays its own group ahead of the remaining AND
        // rows.
        assertEquals("(t7eq_entry.material.number LIKE '%M%' OR t7eq_entry.material.name LIKE '%M%') AND (t7eq_entry.qty IN (1,2)"
                + " AND t7eq_entry.status IN ('A','B') AND t7eq_entry.qty > 0)", fb.getQFilter().toString());
    }
}
