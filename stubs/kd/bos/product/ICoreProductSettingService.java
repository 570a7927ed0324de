// Stand-in for the platform's product settings: form and menu black lists per app and hidden fields
// per form, as a caller set them (empty by default).
package kd.bos.product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ICoreProductSettingService {
    private final Map<String, List<String>> formBlackLists = new ConcurrentHashMap<>();
    private final Map<String, List<String>> menuBlackLists = new ConcurrentHashMap<>();
    private final Map<String, List<String>> disVisitFields = new ConcurrentHashMap<>();

    public List<String> getFormBlackListByAppId(String appNumber) {
        return copy(formBlackLists, appNumber);
    }

    public List<String> getAppMenuBlackList(String appNumber) {
        return copy(menuBlackLists, appNumber);
    }

    public List<String> getFormDisVisitField(String entityNumber) {
        return copy(disVisitFields, entityNumber);
    }

    public void setFormBlackList(String appNumber, List<String> formIds) {
        formBlackLists.put(appNumber, new ArrayList<>(formIds));
    }

    public void setAppMenuBlackList(String appNumber, List<String> menuIds) {
        menuBlackLists.put(appNumber, new ArrayList<>(menuIds));
    }

    public void setFormDisVisitField(String entityNumber, List<String> fields) {
        disVisitFields.put(entityNumber, new ArrayList<>(fields));
    }

    private static List<String> copy(Map<String, List<String>> map, String key) {
        List<String> list = key == null ? null : map.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
