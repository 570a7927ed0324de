/*
 * Covers four helpers with plain unit tests. A compound QFilter is wrapped, with a null and a
 * second filter, in a FilterParameter. The test checks that a JSON round trip, then beginInit and
 * endInit, gives back the same filters and sort text. Fast and other filter rows go into
 * ControlFilters, and the test checks how values are grouped per field name. The compare-type DTOs
 * of one field type and the TypeChange pk conversions are checked last.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterHint;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: filter parameters (QFilters through their serialised form), control filters, compare-type lists, pk conversion. */
class FilterParameterTest {

    @Test
    void filterParameterRoundTripsItsQFilters() {
        // The root is an AND whose right side is an OR of an IN list and a date comparison, so the
        // round trip must keep a nested filter with a hint, a list and a date, not only a flat
        // condition.
        QFilter q = new QFilter("billno", "like", "A0", QFilterHint.STARTWITH)
                .and(new QFilter("qty", "in", List.of(1L, 2L)).or(new QFilter("bizdate", ">=", new Date(1709596800000L))));
        // Arrays.asList inside an ArrayList gives a mutable list that can hold the null entry;
        // List.of would throw on the null.
        List<QFilter> list = new ArrayList<>(Arrays.asList(q, null, new QFilter("org.id", "=", 7L)));
        FilterParameter fp = new FilterParameter(list, "billno desc");
        // Three entries go in but two are expected back, so the null entry is not counted, and the
        // empty setQFilter text must add nothing.
        fp.setQFilter("");
        assertEquals(2, fp.getQFilters().size());

        // The filters are only checked after endInit, so they are expected to be rebuilt from
        // their serialised form during the beginInit/endInit pair.
        FilterParameter back = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(fp), FilterParameter.class);
        back.beginInit();
        back.endInit();
        assertEquals("billno desc", back.getOrderBy());
        // Both filters are compared by their printed form, so the plain filter must print as
        // "org.id = 7"; the next check also compares the first filter's serialised string.
        assertEquals(List.of(q.toString(), "org.id = 7"), back.getQFilters().stream().map(QFilter::toString).toList());
        assertEquals(q.toSerializedString(), back.getQFilters().get(0).toSerializedString());
    }

    @Test
    void controlFiltersGroupValuesByField() {
        // One FieldName entry may list several fields, and each listed field gets that row's
        // value: billno collects A then B, while remark gets only A.
        FilterKeyValueCollections fast = new FilterKeyValueCollections();
        fast.getFilterValueCollection().add(keys(kv("FieldName", "billno", "remark"), kv("Value", "A")));
        fast.getFilterValueCollection().add(keys(kv("FieldName", "billno"), kv("Value", "B")));
        FilterKeyValueCollections other = new FilterKeyValueCollections();
        // The two org.id rows are grouped under one field, and Id is taken ahead of Value (7 and
        // 8, not Org7); the first row's Compare text 67 becomes the field's compare type.
        other.getFilterValueCollection().add(keys(kv("FieldName", "org.id"), kv("Id", 7L), kv("Value", "Org7"), kv("Compare", "67")));
        other.getFilterValueCollection().add(keys(kv("FieldName", "org.id"), kv("Id", 8L)));
        other.getFilterValueCollection().add(keys(kv("FieldName", "status"), kv("Value", "A")));
        // A row with no FieldName is expected to be dropped, so getFilters counts only org.id and
        // status.
        other.getFilterValueCollection().add(keys(kv("Value", "no field")));
        ControlFilters cf = new ControlFilters(fast, other);
        assertEquals(List.of("A", "B"), cf.getFastFilter("billno"));
        assertEquals(List.of("A"), cf.getFastFilter("remark"));
        assertEquals(List.of(7L, 8L), cf.getFilter("org.id"));
        assertEquals("67", cf.getFilters().get("org.id").getCompareType());
        assertEquals(2, cf.getFiltersListMap().get("org.id").size());
        assertEquals(List.of("A"), cf.getFilter("status"));
        // The current control filter is the last row that named a field, status, not the trailing
        // row without one.
        assertEquals("status", cf.getCurrentControlFilter().getFieldName());
        assertEquals(2, cf.getFilters().size());
        // A missing fast field gives null but a missing other field gives an empty list, so
        // callers must treat the two lookups differently.
        assertNull(cf.getFastFilter("nosuch"));
        assertTrue(cf.getFilter("nosuch").isEmpty());
    }

    /**
     * Puts the values in a mutable list; a call with no values gives an empty list.
     */
    private static FilterKeyValue kv(String key, Object... values) {
        return new FilterKeyValue(key, new ArrayList<>(Arrays.asList(values)));
    }

    /**
     * Fills the row through the live list returned by getFilterKeyValues.
     */
    private static FilterKeyValueCollection keys(FilterKeyValue... kvs) {
        FilterKeyValueCollection c = new FilterKeyValueCollection();
        c.getFilterKeyValues().addAll(Arrays.asList(kvs));
        return c;
    }

    @Test
    void compareTypeListsAndPks() {
        // The assertions rely on the order of the DTOs for type id 5: between first, this-week
        // second.
        List<CompareTypeDto> dtos = FilterUtil.getCompareTypeDtos(FilterMetadata.get().getCompareTypes("5"));
        CompareTypeDto between = dtos.get(0), thisWeek = dtos.get(1);
        assertEquals("1", between.getId());
        // Between must be flagged as multi-valued and needing input; this-week (id 40) needs no
        // input and has control type -1.
        assertTrue(between.isBetween() && between.isMulti() && between.isNeedInput());
        assertEquals("40", thisWeek.getId());
        assertFalse(thisWeek.isNeedInput());
        assertEquals(-1, thisWeek.getInputCtlType());

        // A constant compare type with INTEGER input counts as numeric, yet its input control type
        // is still -1.
        CompareType days = CompareType.createContant("900", new LocaleString("N天内"), "x.NDays", true, CompareInputType.INTEGER);
        assertTrue(days.isNumber());
        assertEquals(-1, days.getInputCtlType());

        BasedataEntityType bd = EntityTypeBuilder.buildBaseDataType("t7fp_bd");
        // For a basedata type, text pks become longs and empty strings are dropped: ["1","","2"]
        // gives [1, 2].
        assertEquals(List.of(1L, 2L), TypeChange.getRealPkList(bd, new ArrayList<>(Arrays.asList("1", "", "2"))));
        assertEquals(3L, TypeChange.getRealPk(bd, "3"));
        // The 19-digit value is compared as a string, so a conversion through double, which cannot
        // hold all 19 digits, would show as a mismatch.
        assertEquals("1234567890123456789", String.valueOf(TypeChange.stringToLong("1234567890123456789")));
        // For a text property the pks stay strings and the empty entry is kept.
        assertEquals(List.of("a", ""), TypeChange.getRealPkList(new TextProp(), new ArrayList<>(Arrays.asList("a", ""))));
    }
}
