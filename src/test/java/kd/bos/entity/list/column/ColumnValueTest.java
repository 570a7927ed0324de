/*
 * Verifies how list column descriptors built from a ListField turn a bill row into display values.
 * Plain fields, password masking, multi-language text, booleans and combos are covered, each in
 * raw and formatted output. Base data, multi base data and source bill references are covered too,
 * along with approver and voucher columns fed from maps, dynamic text templates, and
 * administrative divisions. Those divisions need entity metadata published through MetadataService
 * plus database rows. A single static bill type is shared by all tests, and desc resolves a field
 * name whose first dotted segment names the source property.
 */
package kd.bos.entity.list.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefPropType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ApproverListField;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.VoucherNoListField;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

class ColumnValueTest {

    /**
     * Builds the shared bill type; the combo color has one item whose value "R" carries the
     * display name "Red".
     */
    private static final BillEntityType TYPE = EntityTypeBuilder.builder("t9_cv_bill", BillEntityType.class)
            .addPKProp("id").addText("billno").addText("pwd").addMuliLangText("remark").addBoolean("closed")
            .addCombo("color", List.of(new ValueMapItem("", "R", new LocaleString("Red"))))
            .addBaseData("customer", "t9_cv_customer").addMulBaseData("tags", "t9_cv_tag")
            .addRefBillProp("srcbill", "t9_cv_src").build();

    static {
        ((TextProp) TYPE.getProperty("pwd")).setPassword(true);
        // The region property is registered on the already built type, so
        // TYPE.getProperty("region") finds it for desc.
        AdminDivisionProp region = new AdminDivisionProp();
        region.setName("region");
        TYPE.registerSimpleProperty(region);
    }

    /**
     * For a dotted name such as "customer.number" only the part before the first dot picks the
     * source property, while the full name is kept as the field name for the column to resolve.
     */
    private static AbstractColumnDesc desc(String fieldName) {
        ListField field = new ListField(fieldName);
        field.setFieldName(fieldName);
        field.setSrcFieldProp(TYPE.getProperty(fieldName.split("\\.")[0]));
        return field.getColumnDesc(TYPE, null, false);
    }

    /**
     * The given type must declare id, number and name, or the set calls fail.
     */
    private static DynamicObject ref(DynamicObjectType type, long id, String number, String name) {
        DynamicObject o = new DynamicObject(type);
        o.set("id", id);
        o.set("number", number);
        o.set("name", name);
        return o;
    }

    @Test
    void plainColumnsReadTheRow() {
        DynamicObject row = new DynamicObject(TYPE);
        row.set("id", 7L);
        row.set("billno", "B-7");
        row.set("pwd", "secret");
        row.set("remark", new LocaleString("hello"));
        row.set("closed", Boolean.FALSE);
        row.set("color", "R");
        // A long id is shown as its decimal string.
        assertEquals("7", desc("id").getValue(row));
        assertEquals("B-7", desc("billno").getValue(row));
        assertEquals("******", desc("pwd").getValue(row));
        assertEquals("hello", desc("remark").getValue(row));
        // In the default format a boolean column returns the Boolean itself.
        assertEquals(Boolean.FALSE, desc("closed").getValue(row));
        AbstractColumnDesc color = desc("color");
        assertEquals("R", color.getValue(row));
        // Format type 2 switches the combo to its item name, so "R" becomes "Red"; for a boolean
        // it yields the localized word for false.
        color.setFormaType(2);
        assertEquals("Red", color.getValue(row));
        AbstractColumnDesc closed = desc("closed");
        closed.setFormaType(2);
        assertEquals("否", closed.getValue(row));

        // Empty values: an empty password is not masked, a blank combo is null.
        row.set("pwd", "");
        row.set("color", " ");
        assertEquals("", desc("pwd").getValue(row));
        // Reuses the color descriptor that still has format type 2; a blank value maps to null,
        // not to an item name.
        assertNull(color.getValue(row));
    }

    @Test
    void referenceColumnsShowAFieldOfTheReferencedObject() {
        DynamicObject row = new DynamicObject(TYPE);
        // A row with no customer set shows null.
        assertNull(desc("customer").getValue(row));
        BasedataProp customer = (BasedataProp) TYPE.getProperty("customer");
        row.set("customer", ref((DynamicObjectType) customer.getComplexType(), 3L, "C3", "Acme"));
        // Without a subfield the reference column shows the name; "customer.number" shows the
        // number instead.
        assertEquals("Acme", desc("customer").getValue(row));
        assertEquals("C3", desc("customer.number").getValue(row));

        MulBasedataProp tags = (MulBasedataProp) TYPE.getProperty("tags");
        DynamicObjectType tagType = (DynamicObjectType) ((BasedataProp) tags.getRefBaseProp()).getComplexType();
        DynamicObjectCollection rows = (DynamicObjectCollection) row.get("tags");
        // Three items with a null reference in the middle; ids come from name lengths, 3 and 4, so
        // they differ.
        for (String name : new String[] {"red", null, "blue"}) {
            DynamicObject item = new DynamicObject(tags.getDynamicCollectionItemPropertyType());
            item.set("fbasedataid", name == null ? null : ref(tagType, name.length(), name, name.toUpperCase()));
            rows.add(item);
        }
        // The item with no reference is skipped and the others are joined with ";" in row order.
        assertEquals("RED;BLUE", desc("tags").getValue(row));
        assertEquals("red;blue", desc("tags.number").getValue(row));

        DynamicObject src = new DynamicObject((DynamicObjectType) ((RefBillProp) TYPE.getProperty("srcbill")).getComplexType());
        src.set("id", 99L);
        row.set("srcbill", src);
        // A subfield path into the source bill shows its id as text.
        assertEquals("99", desc("srcbill.id").getValue(row));
    }

    @Test
    void mapFedAndDynamicTextColumns() {
        DynamicObject row = new DynamicObject(TYPE);
        row.set("id", 5L);
        row.set("billno", "B-5");
        row.set("color", "R");
        ApproverColumnDesc approver = (ApproverColumnDesc) new ApproverListField("approver").getColumnDesc(TYPE, null, false);
        // With no approver map the column gives "", and after the map is set it looks up the row
        // id as the string "5".
        assertEquals("", approver.getValue(row));
        approver.setApproverNums(Map.of("5", "Alice", "6", "Bob"));
        assertEquals("Alice", approver.getValue(row));

        VoucherNoColumnDesc voucher = (VoucherNoColumnDesc) new VoucherNoListField("vch").getColumnDesc(TYPE, null, false);
        voucher.setVchNums(Map.of("6", "V-6"));
        // The voucher map holds only "6", so row 5 still shows ""; once the package-service map
        // has an entry for "5", that value is shown.
        assertEquals("", voucher.getValue(row));
        voucher.setPackageServiceResultMap(Map.of("5", "V-5"));
        assertEquals("V-5", voucher.getValue(row));

        ListField billno = new ListField("billno");
        billno.setFieldName("billno");
        billno.setSrcFieldProp(TYPE.getProperty("billno"));
        ListField color = new ListField("color");
        color.setFieldName("color");
        color.setSrcFieldProp(TYPE.getProperty("color"));
        // Each {name} placeholder is replaced by the formatted value of the matching column; color
        // comes out as "Red" without any format type being set.
        DynamicTextListField text = new DynamicTextListField("info", List.of(billno, color), "{billno} is {color}");
        assertEquals("B-5 is Red", text.getColumnDesc(TYPE, null, false).getValue(row));
        row.set("billno", null);
        // A null billno becomes an empty string, so only the leading space of the template
        // remains.
        assertEquals(" is Red", text.getColumnDesc(TYPE, null, false).getValue(row));
    }

    @Test
    void adminDivisionShowsCountryAndFullName() {
        // The account id is set before metadata is published and the base data rows are read.
        RequestContext rc = new RequestContext();
        rc.setAccountId("t9acct");
        RequestContext.set(rc);
        BasedataEntityType country = EntityTypeBuilder.buildBaseDataType("bd_country");
        BasedataEntityType division = EntityTypeBuilder.builder("bd_admindivision", BasedataEntityType.class).addPKProp("id")
                .addText("number").addText("name").addText("fullname").addText("longnumber").addBaseData("country", country).build();
        // Declares which country fields the division type loads for its country reference: id,
        // number and name.
        RefPropType ref = new RefPropType();
        ref.setId("bd_country");
        ref.setProps("id,number,name");
        division.getRefPropTypes().add(ref);
        MetadataService metadata = ServiceFactory.getService(MetadataService.class);
        // Aliases are set to the property names, skipping names ending in "_id", so stored columns
        // match the field names; each type is published as JSON with version "1".
        for (BasedataEntityType t : new BasedataEntityType[] {country, division}) {
            t.setAlias(t.getName());
            t.getProperties().stream().filter(p -> !p.getName().endsWith("_id")).forEach(p -> ((DynamicProperty) p).setAlias(p.getName()));
            metadata.putEntityMeta(t.getName(), EntityItemTypes.toJsonString(t), "1");
        }
        DB.execute(DBRoute.basedata, "insert into bd_country (id, number, name) values (?,?,?)", new Object[] {9301L, "C93", "Northland"});
        DB.execute(DBRoute.basedata, "insert into bd_admindivision (id, number, name, fullname, longnumber, country) values (?,?,?,?,?,?)",
                new Object[] {9302L, "R93", "Riverside", "East.Riverside", "9302", 9301L});
        try {
            DynamicObject row = new DynamicObject(TYPE);
            row.set("region", "9302");
            AbstractColumnDesc desc = desc("region");
            // The country name comes first and the full name follows with its dots turned into
            // slashes: "Northland" plus "East.Riverside" gives "Northland/East/Riverside".
            assertEquals("Northland/East/Riverside", desc.getValue(row));
            row.set("region", "9399");
            // An id with no division row gives null.
            assertNull(desc.getValue(row));
            row.set("region", " ");
            // A blank id also gives null.
            assertNull(desc.getValue(row));
        } finally {
            // Deletes the rows, drops the local metadata cache and unpublishes both types so later
            // tests cannot see them.
            DB.execute(DBRoute.basedata, "delete from bd_admindivision where id = ?", new Object[] {9302L});
            DB.execute(DBRoute.basedata, "delete from bd_country where id = ?", new Object[] {9301L});
            for (String name : new String[] {"bd_country", "bd_admindivision"}) {
                EntityMetadataCache.removeDataEntityTypeLocalCache(name);
                metadata.putEntityMeta(name, null, null);
            }
            RequestContext.set(null);
        }
    }
}
