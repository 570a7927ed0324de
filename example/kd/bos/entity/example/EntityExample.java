/*
 * Walks one bill through the metadata library from start to finish, with each step using what the
 * previous one left behind. A customer base-data type and an order bill type are built and
 * registered with the metadata service as JSON. The bill type is loaded back from the metadata
 * cache and filled with a header, a customer reference and one entry row through its property
 * objects. That same loaded type and bill then feed a filter-to-SQL conversion, a formula
 * evaluation on the entry row and two required-field checks. All of it runs under a request
 * context that is set first and cleared last.
 */
package kd.bos.entity.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.testtools.EntityTypeBuilder;

/** The entity-metadata library as a caller uses it: types, metadata cache, data, filter, formula, validation. */
public class EntityExample {
    /**
     * These entity numbers serve both as type names and as metadata keys; the bill's customer
     * field and its RefPropType name CUSTOMER, so both must stay equal to the registered base-data
     * number.
     */
    private static final String CUSTOMER = "demo_customer", ORDER = "demo_order";

    public static void main(String[] args) {
        // Optional platform extensions and permission metadata are absent here: keep their log lines out
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.OFF);
        // Later calls read the account and user from this thread's context, so it must be set
        // before any metadata call. CurrentDateTimeService, for one, parses the user id as a long,
        // so the id must stay numeric.
        RequestContext rc = new RequestContext();
        rc.setAccountId("demo_acct");
        rc.setUserId("1001");
        RequestContext.set(rc);

        // 1. A base-data type and a bill type (header fields, a customer reference, an entry)
        BasedataEntityType customer = EntityTypeBuilder.buildBaseDataType(CUSTOMER);
        // Fields added after addEntry go to the entry, which is why material and eqty are later
        // set through entryType. getHeader returns to the header builder before build.
        BillEntityType order = EntityTypeBuilder.builder(ORDER, BillEntityType.class).addPKProp("id")
                .addText("billno").addText("remark").addDecimal("qty").addDecimal("price").addBaseData("customer", CUSTOMER)
                .addEntry("entryentity", "entryentity").addText("material").addDecimal("eqty").getHeader().build();
        RefPropType ref = new RefPropType();          // the bill reads number and name of its customers
        ref.setId(CUSTOMER);
        // getPropSet splits this into the set {number, name}, which is what step 2 prints as the
        // complex type's properties of the customer field.
        ref.setProps("number,name");
        order.getRefPropTypes().add(ref);

        // 2. Register both with the metadata service, then load the bill back by number
        MetadataService ms = ServiceFactory.getService(MetadataService.class);
        // Both types go to the service as JSON, so the type used from here on is the one read back
        // below, not the builder objects.
        ms.putEntityMeta(CUSTOMER, EntityItemTypes.toJsonString(customer), "1");
        ms.putEntityMeta(ORDER, EntityItemTypes.toJsonString(order), "1");
        MainEntityType type = EntityMetadataCache.getDataEntityType(ORDER);
        System.out.println("Loaded " + type.getName() + " (" + type.getClass().getSimpleName() + "), fields "
                + type.getProperties().stream().map(p -> p.getName()).toList());
        // The cast holds because addBaseData made this field; getBaseEntityId should print
        // CUSTOMER.
        BasedataProp customerProp = (BasedataProp) type.getProperty("customer");
        System.out.println("customer -> " + customerProp.getBaseEntityId() + " "
                + customerProp.getComplexType().getProperties().stream().map(p -> p.getName()).toList());

        // 3. A bill with one entry row; values set through the property classes
        DynamicObject bill = (DynamicObject) type.createInstance();
        type.getProperty("id").setValue(bill, 1L);
        type.getProperty("billno").setValue(bill, "SO-0001");
        type.getProperty("qty").setValue(bill, new BigDecimal("3"));
        type.getProperty("price").setValue(bill, new BigDecimal("12.50"));
        // The customer object is created from the field's own complex type, so it carries only the
        // properties that type defines.
        DynamicObject cust = (DynamicObject) customerProp.getComplexType().createInstance();
        cust.set("id", 501L);
        cust.set("number", "C001");
        cust.set("name", "Northwind");
        // Setting the reference through the property also fills customer_id, which the print below
        // shows beside the customer number.
        customerProp.setValue(bill, cust);
        EntryType entryType = EntityTypeBuilder.getEntry(type, "entryentity");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // addNew appends a row to the bill's own entry collection, so the row belongs to this
        // bill. Its values must go through entryType's properties, because the header type does
        // not hold material or eqty.
        DynamicObject row = rows.addNew();
        entryType.getProperty("material").setValue(row, "Bolt M8");
        entryType.getProperty("eqty").setValue(row, new BigDecimal("40"));
        System.out.println("Bill " + bill.get("billno") + ": qty=" + bill.get("qty") + " price=" + bill.get("price")
                + " customer=" + bill.getDynamicObject("customer").get("number") + " (customer_id=" + bill.get("customer_id")
                + "), rows=" + rows.size() + " [" + row.get("material") + " x " + row.get("eqty") + "]");

        // 4. A filter condition on the bill type, turned into a QFilter and SQL with parameters
        FilterCondition fc = new FilterCondition();
        // Each row is a field, a compare type and values, joined by AND. The bill matches when
        // billno is like "SO-", qty is above 2 and the referenced customer's number is C001; the
        // dotted path crosses the reference.
        fc.addFilterRow(new SimpleFilterRow("", CompareTypeEnum.LIKE.getId(), "billno", "", "AND", List.of(new FilterValue("SO-"))));
        fc.addFilterRow(new SimpleFilterRow("", CompareTypeEnum.GREATER.getId(), "qty", "", "AND", List.of(new FilterValue(2))));
        fc.addFilterRow(new SimpleFilterRow("", CompareTypeEnum.EQUAL.getId(), "customer.number", "", "AND", List.of(new FilterValue("C001"))));
        FilterBuilder fb = new FilterBuilder(type, fc);
        // buildFilter must run before any of the three getters below, since they read what it
        // built.
        fb.buildFilter();
        System.out.println("QFilter: " + fb.getQFilter());
        // Whitespace runs are collapsed only to print the SQL on one line.
        System.out.println("SQL:     " + fb.getFilterString().replaceAll("\\s+", " ").trim());
        System.out.println("Params:  " + fb.getFilterObject().getParam().stream().map(p -> p.getName() + "=" + p.getValue()).toList());

        // 5. A formula over header and entry fields, on the entry row
        String formula = "qty * price + eqty";
        // The expression mixes header fields qty and price with entry field eqty. The row model
        // keyed by "entryentity" needs the active row and its index to know which row supplies
        // eqty; with step 3's values it evaluates 3 * 12.50 + 40.
        ExpressionParameter param = new ExpressionParameter(formula, new RowDataModel("entryentity", type), new FunctionManage());
        param.setActiveRow(row);
        param.setRowIndex(0);
        System.out.println("Formula " + formula + " = " + CalcExprParser.getExpressionValue(param));

        // 6. Required-field check: billno is filled, remark is not
        ExtendedDataEntity data = new ExtendedDataEntity(bill, 0, 0, "SO-0001");
        for (String field : List.of("billno", "remark")) {
            FieldProp prop = (FieldProp) type.findProperty(field);
            // The field's value comparator decides what counts as empty; remark was never set, so
            // only it should fail.
            RequiredValidator v = new RequiredValidator(prop, field, field, prop.getValueComparator());
            // Each field gets a fresh validator and context, so errors from one check do not show
            // up in the other's result.
            ValidateContext ctx = new ValidateContext(type, new OperateOption());
            ctx.setOperateName("Save");
            ctx.setDataEntityLength(1);
            v.setValidateContext(ctx);
            v.setEntityKey(ORDER);
            v.setValidation(new HashMap<>());
            v.setDataEntities(new ExtendedDataEntity[] {data});
            v.validate();
            List<String> errors = v.getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).toList();
            System.out.println("Required " + field + ": " + (errors.isEmpty() ? "ok" : errors));
        }
        // Clears the context so the thread does not keep this demo account and user.
        RequestContext.set(null);
    }
}
