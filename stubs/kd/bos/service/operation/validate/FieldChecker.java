// Stand-in for the operation service's field checker: checks that the fields of a validator's
// condition exist in the entity and come from at most one entry (an entry and its sub-entries count
// as one).
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.MemberVarParser;

public class FieldChecker {

    private final MainEntityType mainType;
    private final List<String> notExistsFields = new ArrayList<>();
    private final Set<String> entryNames = new LinkedHashSet<>();

    public FieldChecker(MainEntityType mainType) {
        this.mainType = mainType;
    }

    public void check(Collection<String> fields) {
        notExistsFields.clear();
        entryNames.clear();
        for (String field : fields) {
            List<DynamicProperty> props = MemberVarParser.findPropertys(mainType, field, false);
            if (props.isEmpty()) {
                notExistsFields.add(field);
                continue;
            }
            IDataEntityType entity = props.get(0).getParent();
            while (entity != null && entity.getParent() != null && entity.getParent().getParent() != null) {
                entity = entity.getParent();
            }
            if (entity != null && entity.getParent() != null) {
                entryNames.add(entity.getName());
            }
        }
    }

    public boolean isNotExistsFields() {
        return !notExistsFields.isEmpty();
    }

    public List<String> getNotExistsFields() {
        return notExistsFields;
    }

    public boolean isOverEntry() {
        return entryNames.size() > 1;
    }

    public String getOverEntryNames(String separator) {
        return String.join(separator, entryNames);
    }
}
