package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * Sent before a reference field is set by a number: a listener may add filters to the look-up.
 */
public class BeforeSetItemValueEventArgs {

    private final IDataEntityProperty property;
    private final String number;
    private final int rowIndex;
    private final List<QFilter> qfilters = new ArrayList<>();

    public BeforeSetItemValueEventArgs(IDataEntityProperty property, String number, int rowIndex) {
        this.property = property;
        this.number = number;
        this.rowIndex = rowIndex;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public String getNumber() {
        return number;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
