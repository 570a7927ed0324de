// Stand-in for the privacy centre: which fields are desensitised (with which strategy) or encrypted. No
// caller marks a field here, so nothing is desensitised or encrypted and values show as they are.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class PrivacyCenterUtils {

    private PrivacyCenterUtils() {
    }

    /** The strategy of a desensitised field: null, as no field is desensitised. */
    public static String getDesensitizeStrategy(IDataEntityProperty prop, String operateType, DynamicObject dataEntity) {
        return null;
    }

    public static boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String operateType,
            DynamicObject dataEntity) {
        return false;
    }

    /** The value as shown: unchanged. */
    public static Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String operateType,
            DynamicObject dataEntity, Object value) {
        return value;
    }

    public static boolean isEncryptField(IDataEntityProperty prop) {
        return false;
    }
}
