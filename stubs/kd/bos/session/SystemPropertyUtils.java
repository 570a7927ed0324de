// Stand-in for the platform's per-tenant system properties: "<key>.<tenantId>" if set, else the
// plain system property "<key>".
package kd.bos.session;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        String value = tenantId == null ? null : System.getProperty(key + "." + tenantId);
        return value != null ? value : System.getProperty(key);
    }
}
