/*
 * A list column that joins several child list fields into one composite text column, shaped by a
 * format expression. getColumnDesc builds each child's column description and wraps them with the
 * key and expression in a DynamicTextColumnDesc, and isComplex reports the field as composite.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * 复合文本字段
 */
@SdkPublic
public class DynamicTextListField extends ListField {

    /**
     * Must be non-null before getColumnDesc runs, which iterates it.
     */
    List<ListField> listFields;

    String formatExpression;

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public String getFormatExpression() {
        return formatExpression;
    }

    public void setFormatExpression(String formatExpression) {
        this.formatExpression = formatExpression;
    }

    public DynamicTextListField(String key, List<ListField> listFields, String formatExpression) {
        super(key);
        this.listFields = listFields;
        this.formatExpression = formatExpression;
    }

    @Override
    public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
        // Children that return a null description are skipped, so the composite can hold fewer
        // entries than listFields; the remaining entries keep their order.
        List<AbstractColumnDesc> columnDescs = new ArrayList<AbstractColumnDesc>();
        for (ListField listField : this.listFields) {
            AbstractColumnDesc columnDesc = listField.getColumnDesc(dt, mainOrg, forQing);
            if (columnDesc != null) {
                columnDescs.add(columnDesc);
            }
        }
        return new DynamicTextColumnDesc(this.getKey(), columnDescs, this.formatExpression);
    }

    @Override
    public boolean isComplex() {
        return true;
    }
}
