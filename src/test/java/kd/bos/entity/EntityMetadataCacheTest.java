/*
 * Publishes a base data type and a bill that references it to the metadata service, each with a
 * version. It then reads the bill through EntityMetadataCache to check deserialization, reference
 * resolution, and caching by number and id. It also checks reloading when a version changes after
 * the check interval. tearDown removes both types from the local cache and the service.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Runtime entity types by number: deserialized from the metadata service, references resolved, cached. */
class EntityMetadataCacheTest {
    private static final String BD = "t5a_customer", BILL = "t5a_order";
    private final MetadataService ms = ServiceFactory.getService(MetadataService.class);

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t5a_acct");
        RequestContext.set(rc);
        // ThreadCache is cleared so nothing cached on this thread by an earlier test is reused.
        ThreadCache.clear();
        putBaseData("1");
        ms.putEntityMeta(BILL, billJson("billno", "1"), "1");
    }

    @AfterEach
    void tearDown() {
        EntityMetadataCache.removeDataEntityTypeLocalCache(BILL);
        EntityMetadataCache.removeDataEntityTypeLocalCache(BD);
        ms.putEntityMeta(BILL, null, null);
        ms.putEntityMeta(BD, null, null);
        ThreadCache.clear();
        RequestContext.set(null);
    }

    /** Runtime metadata carries its version, as the service's version of it. */
    private void putBaseData(String version) {
        BasedataEntityType bd = EntityTypeBuilder.buildBaseDataType(BD);
        bd.setVersion(version);
        ms.putEntityMeta(BD, EntityItemTypes.toJsonString(bd), version);
    }

    /** A bill with a base data field on BD; its reference list names BD (as published runtime metadata does). */
    private static String billJson(String textField, String version) {
        BillEntityType bill = EntityTypeBuilder.builder(BILL, BillEntityType.class).addPKProp("id").addText(textField)
                .addBaseData("customer", BD).build();
        RefPropType ref = new RefPropType();
        ref.setId(BD);
        ref.setProps("number,name");
        // The reference entry lists number and name for BD; after loading, the base data field's
        // complex type is expected to include number.
        bill.getRefPropTypes().add(ref);
        bill.setVersion(version);
        return EntityItemTypes.toJsonString(bill);
    }

    @Test
    void loadsResolvesAndCachesByVersion() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(BILL);
        assertTrue(type instanceof BillEntityType);
        assertTrue(type.isUnmodifiable());
        assertNull(type.getRefPropTypes(), "references are resolved once, at endInit");
        BasedataProp customer = (BasedataProp) type.getProperty("customer");
        assertEquals(BD, customer.getComplexType().getName());
        assertNotNull(customer.getComplexType().getProperties().get("number"));
        assertNotNull(type.getProperty("billno"));

        assertSame(type, EntityMetadataCache.getDataEntityType(BILL), "second call from the local cache");
        ms.putEntityId("T5AORDERID", BILL);
        // After an id is registered for the number, lookup by id returns the same cached instance.
        assertSame(type, EntityMetadataCache.getDataEntityTypeById("T5AORDERID"));

        // Removing the local entry forces a fresh deserialization, giving a new instance.
        EntityMetadataCache.removeDataEntityTypeLocalCache(BILL);
        MainEntityType reloaded = EntityMetadataCache.getDataEntityType(BILL);
        assertNotSame(type, reloaded);

        // past the check interval with the same versions: kept
        reloaded.setCheckVersionTimeMillis(0);
        // Resetting the check time to 0 puts the entry past the interval, so this lookup compares
        // versions with the service.
        assertSame(reloaded, EntityMetadataCache.getDataEntityType(BILL));
        // a new runtime version of the referenced base data: reloaded
        putBaseData("2");
        reloaded.setCheckVersionTimeMillis(0);
        // The bill's own version is still 1, so whether its cached copy is kept depends also on
        // the versions of the types it references.
        assertNotSame(reloaded, EntityMetadataCache.getDataEntityType(BILL));
        // a new runtime version of the bill itself: the new metadata is served
        ms.putEntityMeta(BILL, billJson("remark", "2"), "2");
        // The lookup after this need not return the new metadata; aging that entry makes the
        // following lookup compare versions and serve version 2.
        ThreadCache.clear();
        MainEntityType current = EntityMetadataCache.getDataEntityType(BILL);
        current.setCheckVersionTimeMillis(0);
        MainEntityType v2 = EntityMetadataCache.getDataEntityType(BILL);
        assertNotNull(v2.getProperty("remark"));
        // billno is absent because the second bill JSON names its text field remark.
        assertNull(v2.getProperty("billno"));
    }

    @Test
    void unknownNumberFails() {
        // Unknown numbers and unknown ids fail with different error codes.
        KDException e = assertThrows(KDException.class, () -> EntityMetadataCache.getDataEntityType("t5a_nothing"));
        assertEquals("bos.entityMetaDataNotExist", e.getErrorCode().getCode());
        e = assertThrows(KDException.class, () -> EntityMetadataCache.getDataEntityTypeById("t5a_noid"));
        assertEquals("bos.metaNotFound", e.getErrorCode().getCode());
    }
}
