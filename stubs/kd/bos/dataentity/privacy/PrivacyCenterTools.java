// Stand-in for the privacy centre's filter-field check: the first property on a filter field's path that is
// desensitised (see PrivacyCenterUtils).
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;

public final class PrivacyCenterTools {

    private PrivacyCenterTools() {
    }

    public static IDataEntityProperty isDesensitized(FilterField field, String operateType) {
        for (IDataEntityProperty prop : new IDataEntityProperty[]{field.getSrcFieldProp(), field.getRefProp1(),
                field.getRefProp2()}) {
            if (prop != null && PrivacyCenterUtils.isDesensitizeField(prop, null, operateType, null)) {
                return prop;
            }
        }
        return null;
    }
}
