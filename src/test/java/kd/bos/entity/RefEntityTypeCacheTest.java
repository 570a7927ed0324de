/*
 * Tests RefEntityTypeCache against metadata registered once in the MetadataService: a base-data
 * type and a bill that refers to it, each stored as runtime JSON with version "1". The bill
 * declares the base data's name as a referenced property, which filling resolves. Each test first
 * removes both types from the local metadata cache, so nothing loaded by an earlier test is
 * reused, and after all tests both entries are overwritten with null and the request context is
 * cleared.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** Referenced entity types: loaded from the same runtime JSON, kept with their references, filled on demand. */
class RefEntityTypeCacheTest {
    private static final String BD = "t5c_supplier", BILL = "t5c_invoice";
    /**
     * Kept so getRefTypes can be asked about the built bill type itself.
     */
    private static BillEntityType bill;

    @BeforeAll
    static void register() {
        // Set before any metadata call and cleared only after all tests, so every test runs under
        // this account.
        RequestContext rc = new RequestContext();
        rc.setAccountId("t5c_acct");
        RequestContext.set(rc);
        MetadataService ms = ServiceFactory.getService(MetadataService.class);
        BasedataEntityType bd = EntityTypeBuilder.buildBaseDataType(BD);
        bd.setVersion("1");
        ms.putEntityMeta(BD, EntityItemTypes.toJsonString(bd), "1");
        bill = EntityTypeBuilder.builder(BILL, BillEntityType.class).addPKProp("id").addText("billno")
                .addText("remark").addBaseData("supplier", BD).build();
        // Declares that the bill needs the supplier's name; both filling and getRefTypes(bill)
        // resolve this entry.
        bill.getRefPropTypes().add(ref(BD, "name"));
        bill.setVersion("1");
        ms.putEntityMeta(BILL, EntityItemTypes.toJsonString(bill), "1");
    }

    @BeforeEach
    void emptyCache() {
        // Removes both types so each test starts without the cached forms another test produced.
        EntityMetadataCache.removeDataEntityTypeLocalCache(BD);
        EntityMetadataCache.removeDataEntityTypeLocalCache(BILL);
    }

    @AfterAll
    static void clean() {
        MetadataService ms = ServiceFactory.getService(MetadataService.class);
        // Both registrations are overwritten with null JSON and version.
        ms.putEntityMeta(BD, null, null);
        ms.putEntityMeta(BILL, null, null);
        RequestContext.set(null);
    }

    private static RefPropType ref(String id, String props) {
        RefPropType ref = new RefPropType();
        ref.setId(id);
        ref.setProps(props);
        return ref;
    }

    @Test
    void refEntityType() {
        // Without filling, the declared list of referenced properties is still there.
        RefEntityType noFill = RefEntityTypeCache.getRefEntityType(BILL, false);
        assertEquals(BILL, noFill.getName());
        assertEquals("billno", noFill.getBillNo());
        assertEquals(1, noFill.getRefPropTypes().size(), "kept until filled");

        // Filling resolves the supplier to the base-data type with its name and the supplier_id
        // field, and drops the declared list.
        RefEntityType filled = RefEntityTypeCache.getRefEntityType(BILL, true);
        assertNull(filled.getRefPropTypes());
        IDataEntityType supplier = ((BasedataProp) filled.getProperty("supplier")).getComplexType();
        assertEquals(BD, supplier.getName());
        assertNotNull(supplier.getProperties().get("name"));
        assertNotNull(filled.getProperty("supplier_id"));
        assertSame(filled, RefEntityTypeCache.getRefEntityType(BILL, true), "filled tier of the local cache");

        // A name with no stored metadata fails with a KDException carrying this error code.
        KDException e = assertThrows(KDException.class, () -> RefEntityTypeCache.getRefEntityType("t5c_nothing", true));
        assertEquals("bos.entityMetaDataNotExist", e.getErrorCode().getCode());
    }

    @Test
    void refTypes() {
        // Asking by list returns each named type cut down to the listed properties.
        Map<String, DynamicObjectType> byList = RefEntityTypeCache.getRefTypes(List.of(ref(BILL, "remark")));
        DynamicObjectType sub = byList.get(BILL);
        assertNotNull(sub.getProperties().get("remark"));
        assertNull(sub.getProperties().get("billno"), "only the requested properties");

        Map<String, DynamicObjectType> byType = RefEntityTypeCache.getRefTypes(bill);
        // Asking by type returns only the types the bill refers to, keyed by their names.
        assertEquals(List.of(BD), List.copyOf(byType.keySet()));
        assertNotNull(byType.get(BD).getProperties().get("name"));
        assertTrue(RefEntityTypeCache.getRefTypes(List.of()).isEmpty());
    }
}
