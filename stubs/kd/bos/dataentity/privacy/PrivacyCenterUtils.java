// Stand-in for the privacy centre: which fields are desensitised (with which strategy) or encrypted, as callers set
// them per entity field ("entity.field"). Nothing is desensitised or encrypted unless a caller says so.
package kd.bos.dataentity.privacy;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class PrivacyCenterUtils {

    /** Shows the value as is. */
    public static final String PLAINTEXT = "PLAINTEXT";
    private static final Map<String, String> STRATEGIES = new ConcurrentHashMap<>();
    private static final Set<String> ENCRYPTED = ConcurrentHashMap.newKeySet();

    private PrivacyCenterUtils() {
    }

    /** Desensitises the field with the strategy (e.g. "MASK", "CLICKVIEW", "PLAINTEXT"); null strategy clears it. */
    public static void setDesensitizeStrategy(String entityNumber, String fieldName, String strategy) {
        if (strategy == null) {
            STRATEGIES.remove(entityNumber + "." + fieldName);
        } else {
            STRATEGIES.put(entityNumber + "." + fieldName, strategy);
        }
    }

    public static void setEncryptField(String entityNumber, String fieldName, boolean encrypt) {
        if (encrypt) {
            ENCRYPTED.add(entityNumber + "." + fieldName);
        } else {
            ENCRYPTED.remove(entityNumber + "." + fieldName);
        }
    }

    static String key(IDataEntityProperty prop) {
        if (prop == null) {
            return null;
        }
        return (prop.getParent() == null ? "" : prop.getParent().getName()) + "." + prop.getName();
    }

    /** The strategy of a desensitised field, null when it is not desensitised. */
    public static String getDesensitizeStrategy(IDataEntityProperty prop, String operateType, DynamicObject dataEntity) {
        String key = key(prop);
        return key == null ? null : STRATEGIES.get(key);
    }

    public static boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String operateType,
            DynamicObject dataEntity) {
        return getDesensitizeStrategy(prop, operateType, dataEntity) != null;
    }

    /** The value as shown: text of a desensitised field (not PLAINTEXT) keeps its first and last character. */
    public static Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String operateType,
            DynamicObject dataEntity, Object value) {
        String strategy = getDesensitizeStrategy(prop, operateType, dataEntity);
        if (strategy == null || PLAINTEXT.equals(strategy) || value == null) {
            return value;
        }
        String text = value.toString();
        if (text.length() <= 2) {
            return "*".repeat(text.length());
        }
        return text.charAt(0) + "*".repeat(text.length() - 2) + text.charAt(text.length() - 1);
    }

    public static boolean isEncryptField(IDataEntityProperty prop) {
        String key = key(prop);
        return key != null && ENCRYPTED.contains(key);
    }
}
