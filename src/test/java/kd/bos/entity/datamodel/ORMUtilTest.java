/*
 * Checks country and administrative-division lookups read from bd_country and bd_admindivision
 * through published metadata. setUp publishes both types with columns named after their fields,
 * declares that a division loads its country's number and name, and writes three countries and
 * nine divisions: five provinces of China, three cities under Guangdong (one disabled) and a
 * district under Shenzhen. A fresh account id per run keeps cached entries apart, which the cache
 * test relies on; tearDown drops the cached and published metadata and the rows.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefPropType;
import kd.bos.lang.Lang;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Countries and admin divisions read from bd_country / bd_admindivision rows; cache-first loading. */
class ORMUtilTest {
    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);

    /** Published metadata of these entities stores each field in the column of its name. */
    private static <T extends BasedataEntityType> T plainColumns(T type) {
        // The table alias takes the entity name, so rows are read from bd_country and
        // bd_admindivision themselves.
        type.setAlias(type.getName());
        for (IDataEntityProperty p : type.getProperties()) {
            ((DynamicProperty) p).setAlias(p.getName());
        }
        return type;
    }

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        // nanoTime makes the account id new for each test, so no cached entry from an earlier test
        // is reused.
        rc.setAccountId("t6ad_acct_" + System.nanoTime());
        // Chinese locale; the ordering checks below compare names by their pinyin.
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
        BasedataEntityType country = plainColumns(EntityTypeBuilder.builder("bd_country", BasedataEntityType.class)
                .addPKProp("id").addText("number").addText("name").addText("enable").build());
        ms.putEntityMeta("bd_country", EntityItemTypes.toJsonString(country), "1");
        BasedataEntityType division = plainColumns(EntityTypeBuilder.builder("bd_admindivision", BasedataEntityType.class)
                .addPKProp("id").addText("number").addText("name").addLong("parent").addBaseData("country", country)
                .addInteger("level").addText("enable").addText("fullname").addText("longnumber").addText("simplespell")
                .build());
        // Listing the referenced country properties makes a loaded division carry the country's
        // number and name, which the cache test reads.
        RefPropType ref = new RefPropType();
        ref.setId("bd_country");
        ref.setProps("number,name");
        division.getRefPropTypes().add(ref);
        ms.putEntityMeta("bd_admindivision", EntityItemTypes.toJsonString(division), "1");

        // Cleared before inserting so rows left by an interrupted run do not clash.
        sql("delete from bd_country where id between ? and ?", 6301L, 6399L);
        sql("delete from bd_admindivision where id between ? and ?", 6301L, 6399L);
        String c = "insert into bd_country (id, number, name, enable) values (?,?,?,?)";
        sql(c, 6301L, "CN", "中国", "1");
        sql(c, 6302L, "JP", "日本", "1");
        // DE is disabled with enable "0" and must not be listed.
        sql(c, 6303L, "DE", "德国", "0");
        String d = "insert into bd_admindivision (id, number, name, parent, country, level, enable, fullname, longnumber)"
                + " values (?,?,?,?,?,?,?,?,?)";
        // Provinces have no parent and level 1; longnumber joins the numbers down the chain with
        // dots, fullname joins the names with underscores.
        sql(d, 6311L, "44", "广东省", null, 6301L, 1, "1", "广东省", "44");
        sql(d, 6312L, "35", "福建省", null, 6301L, 1, "1", "福建省", "35");
        sql(d, 6313L, "43", "湖南省", null, 6301L, 1, "1", "湖南省", "43");
        sql(d, 6314L, "31", "上海市", null, 6301L, 1, "1", "上海市", "31");
        sql(d, 6315L, "12", "天津市", null, 6301L, 1, "1", "天津市", "12");
        sql(d, 6316L, "4403", "深圳市", 6311L, 6301L, 2, "1", "广东省_深圳市", "44.4403");
        sql(d, 6317L, "440305", "南山区", 6316L, 6301L, 3, "1", "广东省_深圳市_南山区", "44.4403.440305");
        sql(d, 6318L, "4401", "广州市", 6311L, 6301L, 2, "1", "广东省_广州市", "44.4401");
        // A disabled city under Guangdong, left out of the children list.
        sql(d, 6319L, "4499", "旧市", 6311L, 6301L, 2, "0", "广东省_旧市", "44.4499");
    }

    @AfterEach
    void tearDown() {
        for (String n : new String[] {"bd_country", "bd_admindivision"}) {
            EntityMetadataCache.removeDataEntityTypeLocalCache(n);
            ms.putEntityMeta(n, null, null);
        }
        sql("delete from bd_country where id between ? and ?", 6301L, 6399L);
        sql("delete from bd_admindivision where id between ? and ?", 6301L, 6399L);
        RequestContext.set(null);
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    private static List<String> names(List<Map<String, String>> items) {
        return items.stream().map(m -> m.get("name")).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void countriesProvincesAndChildren() {
        assertTrue(names(ORMUtil.getCountrys()).containsAll(List.of("日本", "中国")));
        assertTrue(!names(ORMUtil.getCountrys()).contains("德国")); // disabled
        assertTrue(names(ORMUtil.getCountrys()).indexOf("日本") < names(ORMUtil.getCountrys()).indexOf("中国")); // ri < zhong

        List<Map<String, Object>> groups = ORMUtil.getProvincesByCountryId("6301");
        // Provinces are grouped into four fixed pinyin ranges by first letter: fujian and
        // guangdong fall in A-G, hunan in H-K, shanghai in L-S and tianjin in T-Z; within a group,
        // fujian sorts before guangdong.
        assertEquals(List.of("A-G", "H-K", "L-S", "T-Z"), groups.stream().map(g -> g.get("groupTitle")).collect(Collectors.toList()));
        assertEquals(List.of("福建省", "广东省"), names((List<Map<String, String>>) groups.get(0).get("items")));
        assertEquals(List.of("湖南省"), names((List<Map<String, String>>) groups.get(1).get("items")));
        // Japan has no division rows, so the result is empty.
        assertTrue(ORMUtil.getProvincesByCountryId("6302").isEmpty());
        assertTrue(ORMUtil.getProvincesByCountryId("x").isEmpty()); // not an id

        // Only enabled direct children, in pinyin order: guangzhou before shenzhen, while the
        // disabled city is dropped.
        assertEquals(List.of("广州市", "深圳市"), names(ORMUtil.getAdminDivisionsByParentId("6311")));
        // Each Chinese character becomes its lowercase pinyin with no separator, Latin letters and
        // digits pass through, and null gives the empty string.
        assertEquals("chongqingshi", ORMUtil.toPinyin("重庆市"));
        assertEquals("guangdongA1", ORMUtil.toPinyin("广东A1"));
        assertEquals("", ORMUtil.toPinyin(null));
    }

    @Test
    void divisionInfoAndFullName() {
        Map<String, Object> info = ORMUtil.getAdminDivisionInfo("6317");
        // The country id comes back as a string.
        assertEquals("6301", info.get("countryId"));
        assertEquals("中国", info.get("countryName"));
        // Names run from the province down to the division itself; selectedIds holds the ids on
        // that path and is compared after sorting, so only the set is checked.
        assertArrayEquals(new String[] {"广东省", "深圳市", "南山区"}, (String[]) info.get("adminvisionAry"));
        assertEquals(List.of("6311", "6316", "6317"), ((List<?>) info.get("selectedIds")).stream().sorted().collect(Collectors.toList()));
        // The full name puts the country before the division's name chain, separated by slashes.
        assertEquals("中国/广东省/深圳市/南山区", ORMUtil.getAdminDivisionFullName("6317"));
        // The reverse lookup takes the same slash-separated path and returns the division id as a
        // long.
        assertEquals(6317L, ORMUtil.getAdminDivisionByName("中国/广东省/深圳市/南山区"));
        assertNull(ORMUtil.getAdminDivisionByName("日本/广东省/深圳市/南山区")); // the country's name is part of the filter
        assertTrue(ORMUtil.getAdminDivisionInfo("6398").isEmpty()); // unknown id
        assertNull(ORMUtil.getAdminDivisionFullName(""));
    }

    @Test
    void loadFromCacheReadsOnceThenCopies() {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_admindivision");
        // 6397 has no row.
        Map<Object, DynamicObject> first = ORMUtil.loadFromCache(new Object[] {6316L, 6318L, 6397L}, type, true);
        // The found ids keep the order in which they were requested.
        assertEquals(List.of(6316L, 6318L), List.copyOf(first.keySet())); // unknown id left out
        assertEquals("中国", first.get(6316L).getDynamicObject("country").getString("name"));
        // Changes the row behind the cache; the next call still sees the old name.
        sql("update bd_admindivision set name = ? where id = ?", "深圳", 6316L);
        Map<Object, DynamicObject> second = ORMUtil.loadFromCache(new Object[] {6316L}, type, false);
        assertEquals("深圳市", second.get(6316L).getString("name")); // from the cache
        assertNotSame(first.get(6316L), second.get(6316L)); // a copy of the cached object
    }
}
