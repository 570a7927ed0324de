/*
 * Checks which column description a list field produces for each kind of bill property. The
 * field's source property is the bill property named by the first segment of the field name, and
 * the property kind picks the description type. Reference columns wrap a nested column for the
 * display property, a flex column takes the key of its control field, and a field with no source
 * property falls back to a plain ColumnDesc.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.list.column.MulBaseDataColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.testtools.EntityTypeBuilder;

class ListFieldColumnDescTest {

    /**
     * One bill holding a property of each kind under test: text, decimal, amount with its currency
     * field, date, a combo with one item, single and multiple base data, and a flex property.
     */
    private static final BillEntityType TYPE = EntityTypeBuilder.builder("t9_lf_bill", BillEntityType.class)
            .addPKProp("id").addText("billno").addDecimal("price").addAmount("amount", "currency")
            .addDate("bizdate").addCombo("color", List.of(new ValueMapItem("", "R", new LocaleString("Red"))))
            .addBaseData("customer", "t9_lf_customer").addMulBaseData("tags", "t9_lf_tag").addFlexProp("aux").build();

    /**
     * The text before the first dot names the bill property, so "customer.number" uses the
     * customer property. Zero display is turned on for every field and "org" is passed as the
     * main-org key.
     */
    private static AbstractColumnDesc desc(String key, String fieldName, boolean forQing) {
        ListField field = new ListField(key);
        field.setFieldName(fieldName);
        field.setSrcFieldProp(TYPE.getProperty(fieldName.split("\\.")[0]));
        field.setZeroShow(true);
        return field.getColumnDesc(TYPE, "org", forQing);
    }

    @Test
    void eachFieldKindGetsItsColumn() {
        AbstractColumnDesc text = desc("billno", "billno", false);
        assertInstanceOf(TextColumnDesc.class, text);
        assertEquals("org", text.getMainOrgKey());
        // Text columns have format type 0, decimal columns 1.
        assertEquals(0, text.getFormaType());
        assertSame(TYPE.getProperty("billno"), ((ColumnDesc) text).getFieldProp());

        AbstractColumnDesc price = desc("price", "price", true);
        assertInstanceOf(DecimalColumnDesc.class, price);
        assertEquals(1, price.getFormaType());
        // The zero-display flag set in desc reaches number columns.
        assertTrue(((NumberColumnDesc) price).isZeroShow());
        assertInstanceOf(AmountColumnDesc.class, desc("amount", "amount", false));
        assertInstanceOf(DateColumnDesc.class, desc("bizdate", "bizdate", false));
        assertInstanceOf(ComboColumnDesc.class, desc("color", "color", false));

        // A reference column shows the display property of the referenced object, or the one named after it.
        BaseDataColumnDesc customer = (BaseDataColumnDesc) desc("customer", "customer", false);
        assertEquals("name", ((ColumnDesc) customer.getColumnDesc()).getSrcFieldProp().getName());
        BaseDataColumnDesc byNumber = (BaseDataColumnDesc) desc("customer.number", "customer.number", false);
        assertEquals("number", ((ColumnDesc) byNumber.getColumnDesc()).getSrcFieldProp().getName());
        assertInstanceOf(MulBaseDataColumnDesc.class, desc("tags", "tags", false));
    }

    @Test
    void flexColumnKeepsTheControlFieldAndOtherSourcesGetAPlainColumn() {
        ListField flex = new ListField("aux");
        flex.setFieldName("aux");
        flex.setSrcFieldProp(TYPE.getProperty("aux"));
        ListField control = new ListField("aux_basedata");
        control.setFieldName("aux_basedata");
        // The control field's key becomes the flex column's base property key.
        flex.setControlField(control);
        assertEquals("aux_basedata", ((FlexColumnDesc) flex.getColumnDesc(TYPE, null, false)).getBasePropKey());

        // No source property: a plain column that reads nothing.
        ListField unknown = new ListField("nosuch");
        unknown.setFieldName("nosuch");
        AbstractColumnDesc plain = unknown.getColumnDesc(TYPE, null, false);
        assertEquals(ColumnDesc.class, plain.getClass());
        // With no source property the column returns null for any row.
        assertNull(plain.getValue(new kd.bos.dataentity.entity.DynamicObject(TYPE)));
    }
}
