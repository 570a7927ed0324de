package kd.bos.entity.gray;

/**
 * Gray-release group of the applications this node serves; it separates the metadata caches of
 * the groups. Set with the system property "appGroup", "defaultGroup" otherwise.
 */
public class AppGroupUtils {
    public static final String DEFAULT_GROUP = "defaultGroup";

    private AppGroupUtils() {
    }

    public static String getCurrentAppGroup() {
        String group = System.getProperty("appGroup");
        // A blank property counts as unset. A set value is trimmed, so " g1 " and "g1" are one
        // group.
        return group == null || group.isBlank() ? DEFAULT_GROUP : group.trim();
    }
}
