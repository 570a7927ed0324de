// Stand-in for the platform's data-entity layer: a binder knowing the types of a given list, by name
// (optionally ignoring case).
package kd.bos.dataentity.serialization;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
    private final Map<String, IDataEntityType> types;

    public ListDcxmlBinder(boolean ignoreCase, Iterable<IDataEntityType> dts) {
        types = ignoreCase ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new TreeMap<>();
        if (dts != null) {
            for (IDataEntityType dt : dts) {
                types.put(dt.getName(), dt);
            }
        }
    }

    @Override
    public IDataEntityType bindToType(String typeName) {
        IDataEntityType dt = typeName == null ? null : types.get(typeName);
        return dt != null ? dt : super.bindToType(typeName);
    }
}
