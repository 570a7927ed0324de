/*
 * Holds filter fields and property listeners that are produced together, and only code in this
 * package can create it. Both lists are kept and returned as the same references that were passed
 * in, without copying.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.filter.FilterField;

public final class CreateExtendFilterFieldsResult {

    private List<FilterField> filterFields;

    private List<IRegisterPropertyListener> registerPropertyListeners;

    CreateExtendFilterFieldsResult(List<FilterField> filterFields, List<IRegisterPropertyListener> registerPropertyListeners){
        this.filterFields = filterFields;
        this.registerPropertyListeners = registerPropertyListeners;
    }

    public List<FilterField> getFilterFields() {
        return filterFields;
    }

    public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
        return registerPropertyListeners;
    }
}
