/*
 * Base-data names by date are read from a name-version entry table whose rows hold a name, a start
 * and end day and an enable flag. setUp registers a base-data type with such an entry and fills
 * two records: record 61 has two enabled ranges and a disabled row, and one of its versions has
 * locale rows. The tests look names up by date, swap an object's name for the version in force,
 * take the date from a bill's version-control field, and rewrite name filters into id filters.
 */
package kd.bos.entity.nameversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Base data names by date: name-version rows of two date ranges, read once per account and cached. */
class NameVersionServiceTest {
    /**
     * Entity number used both for the metadata registration and for every lookup.
     */
    private static final String BD = "t6nv_taxrate";
    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);
    private final NameVersionService nvs = NameVersionService.getInstance();
    /**
     * Built anew in each setUp; used to create instances and to convert filters.
     */
    private BasedataEntityType type;

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t6nv_acct_" + System.nanoTime()); // a cache region of its own
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        // Empties the thread cache so that names loaded in an earlier test are not reused.
        ThreadCache.clear();
        type = EntityTypeBuilder.builder(BD, BasedataEntityType.class).addPKProp("id").addText("number").addText("name")
                .addEntry("name$version", "t_bd_nvdata_entry").addText("name").build();
        type.setAlias("t_bd_nvdata");
        type.setNameProperty("name");
        type.setEnableNameVersion(true);
        // Stores the JSON form of the built type under the entity number, so the service resolves
        // it like any registered entity.
        ms.putEntityMeta(BD, EntityItemTypes.toJsonString(type), "1");
        // Each test starts from empty tables, so the fixed ids below cannot clash.
        for (String t : new String[] {"t_bd_nvdata", "t_bd_nvdata_entry", "t_bd_nvdata_entry_l"}) {
            DB.execute(DBRoute.basedata, "delete from " + t, null);
        }
        sql("insert into t_bd_nvdata (FID, FNUMBER, FNAME) values (?,?,?)", 61L, "VAT", "增值税");
        sql("insert into t_bd_nvdata (FID, FNUMBER, FNAME) values (?,?,?)", 62L, "CT", "消费税");
        // Record 61 gets version 611 for 2020-2021 and version 612 from 2022 onward; row 613
        // covers 2000-2099 but is disabled.
        entry(611L, 61L, "营业税", "2020-01-01", "2021-12-31", "1");
        entry(612L, 61L, "增值税", "2022-01-01", "2099-12-31", "1");
        entry(613L, 61L, "停用名", "2000-01-01", "2099-12-31", "0");
        entry(621L, 62L, "消费税", "2020-01-01", "2099-12-31", "1");
        // Only version 611 has locale rows, which the en_US lookup relies on.
        sql("insert into t_bd_nvdata_entry_l (FPKID, FENTRYID, FLOCALEID, FNAME) values (?,?,?,?)", "L1", 611L, "en_US", "Business tax");
        sql("insert into t_bd_nvdata_entry_l (FPKID, FENTRYID, FLOCALEID, FNAME) values (?,?,?,?)", "L2", 611L, "zh_CN", "营业税");
    }

    @AfterEach
    void tearDown() {
        // Drops the cached type and the stored metadata so the next setUp registers a fresh one.
        EntityMetadataCache.removeDataEntityTypeLocalCache(BD);
        ms.putEntityMeta(BD, null, null);
        ThreadCache.clear();
        RequestContext.set(null);
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    private static void entry(long entryId, long id, String name, String start, String end, String enable) {
        sql("insert into t_bd_nvdata_entry (FENTRYID, FID, FNAME, FSTARTDATE, FENDDATE, FENABLE) values (?,?,?,?,?,?)",
                entryId, id, name, day(start), day(end), enable);
    }

    private static Date day(String d) {
        // Midnight of the given day; Timestamp is a Date, so it fits the Date parameters.
        return Timestamp.valueOf(d + " 00:00:00");
    }

    @Test
    void namesByDate() {
        assertEquals("营业税", nvs.getNameByDate(BD, 61L, day("2021-06-30")).getName().getLocaleValue());
        assertEquals("Business tax", nvs.getNameByDate(BD, 61L, day("2021-06-30")).getName().getItem("en_US"));
        // The start day of version 612 counts as inside its range.
        assertEquals("增值税", nvs.getNameByDate(BD, 61L, day("2022-01-01")).getName().getLocaleValue());
        assertEquals("增值税", nvs.getNameByDate(BD, "61", day("2022-01-01")).getName().getLocaleValue()); // pk as text
        // Disabled row 613 covers this day, yet null comes back, so only enabled rows count.
        assertNull(nvs.getNameByDate(BD, 61L, day("2019-12-31")));
        assertNull(nvs.getNameByDate(BD, 69L, day("2021-06-30"))); // unknown id

        DynamicObject vat = (DynamicObject) type.createInstance();
        vat.set("id", 61L);
        vat.set("name", "增值税");
        // On 2021-03-01 version 611 applies; the returned object carries that version's name while
        // vat keeps its own, as the next check shows.
        DynamicObject old = nvs.getNameVersionData(vat, day("2021-03-01"));
        assertEquals("营业税", old.getString("name"));
        assertEquals("增值税", vat.getString("name"));
        assertSame(vat, nvs.getNameVersionData(vat, day("2019-03-01"))); // no version then: the object itself

        // the date comes from the bill's version-control field
        BillEntityType billType = EntityTypeBuilder.builder("t6nv_bill", BillEntityType.class).addPKProp("id")
                .addDate("bizdate").build();
        // Makes bizdate the field from which the version date is read.
        billType.setVersionControl("bizdate");
        DynamicObject bill = (DynamicObject) billType.createInstance();
        bill.set("bizdate", day("2020-05-05"));
        // 2020-05-05 lies in the range of version 611.
        assertEquals("营业税", nvs.getNameVersionData(vat, bill).getString("name"));
        // With no date to read, the object itself comes back.
        bill.set("bizdate", null);
        assertSame(vat, nvs.getNameVersionData(vat, bill));
    }

    @Test
    void containNameAndFilters() {
        // Three results are expected from the entry rows; the disabled row 613 does not contain
        // the searched text, so the enable flag is tested by the EQUAL case below.
        assertEquals(3, nvs.getAllContainName(BD, CompareTypeEnum.LIKE, "税").length);
        assertEquals(1, nvs.getAllContainName(BD, CompareTypeEnum.EQUAL, "消费税").length);
        // Only row 613 bears this name, and it is disabled.
        assertEquals(0, nvs.getAllContainName(BD, CompareTypeEnum.EQUAL, "停用名").length);
        QFilter byName = new QFilter("name", "=", "营业税");
        // The filter is changed in place: on 2021-01-01 this is the name of version 611, so the
        // filter becomes id = 61.
        nvs.convertBDFilter(type, new QFilter[] {byName}, day("2021-01-01"));
        assertEquals("id", byName.getProperty());
        assertEquals(61L, byName.getValue());
        // Two names resolve, to 61 and 62; the third is dropped and the filter becomes one nested
        // filter per id.
        QFilter in = new QFilter("name", "in", new Object[] {"营业税", "消费税", "无此名"});
        nvs.convertBDFilter(type, new QFilter[] {in}, day("2021-01-01"));
        assertEquals(List.of(61L, 62L), in.getNests().stream().map(n -> n.getFilter().getValue()).collect(Collectors.toList()));
        QFilter unknown = new QFilter("name", "=", "无此名");
        nvs.convertBDFilter(type, new QFilter[] {unknown}, day("2021-01-01"));
        // A name that resolves to no record leaves the filter on name.
        assertEquals("name", unknown.getProperty());
    }
}
