// Stand-in for the platform's node instance info: cluster name and app ids of this process,
// read from the system properties "clusterName" and "appIds" (comma list); null when unset.
package kd.bos.instance;

public class Instance {
    public static String getClusterName() {
        return System.getProperty("clusterName");
    }

    /** App ids this node serves, or null when none are configured. */
    public static String[] getAppIds() {
        String ids = System.getProperty("appIds");
        return ids == null || ids.isBlank() ? null : ids.split(",");
    }
}
