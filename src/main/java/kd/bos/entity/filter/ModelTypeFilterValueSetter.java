/*
 * Reads filter-row values through an optional data model and flattens them to text with
 * DefaultFilterValueSetter.addValue.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 从数据模型取过滤行的比较值：比较值指定了字段（FilterValue.fieldKey）时取模型上该字段的当前值，否则取保存的值。
 * 基础资料值取其主键。
 */
public class ModelTypeFilterValueSetter implements IFilterValueSetter {

    private final IDataModel model;

    public ModelTypeFilterValueSetter(IDataModel model) {
        this.model = model;
    }

    @Override
    public List<Object> getFieldValue(SimpleFilterRow filterRow) {
        List<Object> values = new ArrayList<>();
        if (filterRow.getValue() != null) {
            for (FilterValue filterValue : filterRow.getValue()) {
                if (filterValue == null) {
                    continue;
                }
                // A value bound to a field key reads the model's current value; with no model, or
                // a blank key, the stored value is used instead. E.g. a model field holding a data
                // entity yields its primary key as text.
                Object value = StringUtils.isNotBlank(filterValue.getFieldKey()) && model != null
                        ? model.getValue(filterValue.getFieldKey()) : filterValue.getValue();
                DefaultFilterValueSetter.addValue(values, value);
            }
        }
        return values;
    }

    @Override
    public List<Object> getBaseDataFieldIds(SimpleFilterRow filterRow) {
        return getFieldValue(filterRow);
    }
}
