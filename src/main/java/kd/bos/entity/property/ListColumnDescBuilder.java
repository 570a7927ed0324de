package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.MulBaseDataColumnDesc;
import kd.bos.entity.list.column.RefBillColumnDesc;

/**
 * Builds the list column of a reference field (base data, multi base data, referenced bill). The
 * column reads the referenced object from the row and hands it to an inner column for the shown
 * property: the part of the list field name after the reference field ("customer.group.name" shows
 * name of the group of the customer), or the field's display property when none is named.
 */
public class ListColumnDescBuilder {

    private static final String MUL_BASEDATA_KEY = "fbasedataid";

    private final IBasedataField field;

    public ListColumnDescBuilder(IBasedataField field) {
        this.field = field;
    }

    public AbstractColumnDesc createColumnDesc(ListField col) {
        IDataEntityProperty prop = (IDataEntityProperty) field;
        // The list field name is reduced to the names after this field, e.g. "customer.group.name"
        // for "customer" gives [group, name].
        return build(col.getKey(), subPath(col.getFieldName(), prop.getName()));
    }

    private AbstractColumnDesc build(String key, List<String> path) {
        IDataEntityProperty prop = (IDataEntityProperty) field;
        if (field instanceof MulBasedataProp) {
            // Rows of the collection hold the referenced object under "fbasedataid"; the column
            // reads it itself, so the inner column shows a field of the referenced object.
            IDataEntityProperty baseProp = (IDataEntityProperty) ((MulBasedataProp) field).getRefBaseProp();
            // A leading "fbasedataid" names the collection row's own reference and is dropped,
            // e.g. [fbasedataid, name] becomes [name].
            if (!path.isEmpty() && MUL_BASEDATA_KEY.equalsIgnoreCase(path.get(0))) {
                path = path.subList(1, path.size());
            }
            // A reference base property recurses on the path; any other kind gets a plain column
            // with no path.
            AbstractColumnDesc inner = baseProp instanceof IBasedataField
                    ? new ListColumnDescBuilder((IBasedataField) baseProp).createInnerDesc(key, path)
                    : new ColumnDesc(key, baseProp, baseProp);
            return new MulBaseDataColumnDesc(key, prop, prop, inner);
        }
        AbstractColumnDesc inner = createInnerDesc(key, path);
        // IRefBillField extends IBasedataField, so referenced bills must be checked before falling
        // back to plain base data.
        if (field instanceof IRefBillField) {
            return new RefBillColumnDesc(key, prop, prop, inner);
        }
        return new BaseDataColumnDesc(key, prop, prop, inner);
    }

    private AbstractColumnDesc createInnerDesc(String key, List<String> path) {
        IDataEntityProperty sub;
        if (path.isEmpty()) {
            sub = field.getDispProp();
        } else {
            IDataEntityType refType = field.getComplexType();
            // Only the first name is resolved here and the rest goes to the nested builder. An
            // unknown name leaves sub null, which goes into the plain column.
            sub = refType == null ? null : refType.getProperties().get(path.get(0));
        }
        if (sub instanceof IBasedataField) {
            // Nested references recurse with the first name consumed, e.g. [group, name] continues
            // as [name].
            return new ListColumnDescBuilder((IBasedataField) sub).build(key, path.isEmpty() ? path : path.subList(1, path.size()));
        }
        if (sub instanceof IFieldHandle) {
            ListField subCol = new ListField(key);
            subCol.setFieldProp(sub);
            return ((IFieldHandle) sub).getListColumnDesc(subCol);
        }
        return new ColumnDesc(key, sub, sub);
    }

    /**
     * The names after the reference field's own name in the list field name; empty when the name
     * ends with it or does not contain it.
     */
    private static List<String> subPath(String fieldName, String propName) {
        if (fieldName == null || propName == null) {
            return new ArrayList<>(0);
        }
        // split takes a regex, so the dot is escaped. Matching is case-insensitive and the first
        // match wins.
        List<String> names = Arrays.asList(fieldName.split("\\."));
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(propName)) {
                // The names are copied so the result is resizable and detached from the split
                // array.
                return new ArrayList<>(names.subList(i + 1, names.size()));
            }
        }
        return new ArrayList<>(0);
    }
}
