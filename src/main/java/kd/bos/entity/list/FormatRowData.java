package kd.bos.entity.list;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormatRowData extends ArrayList<FormatFieldData> {
    
    private static final long serialVersionUID = 1222789217622281906L;
    
    /**
     * Field-key index kept beside the list so get(String) is a map lookup, not a scan. It is
     * transient, so it is not serialized; it is rebuilt from the list on deserialization and kept
     * up by later add/addAll calls. Removals
     * and set() do not update it, so it can hold entries that are no longer in the list.
     */
    private transient Map<String, FormatFieldData> formatFieldDataMap = new HashMap<>();
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        formatFieldDataMap = new HashMap<>();
        putFormatFieldDataMap(this);
    }
    

    @Override
    public boolean addAll(Collection<? extends FormatFieldData> c) {
        // The index is updated only when the list actually changed. A later entry with the same
        // key replaces the earlier one in the map, while the list keeps both.
        boolean addedAll = super.addAll(c);
        if(addedAll){
            putFormatFieldDataMap(c);
        }
        return addedAll;
    }

    @Override
    public boolean addAll(int index, Collection<? extends FormatFieldData> c) {
        boolean addedAll = super.addAll(index, c);
        if(addedAll){
            putFormatFieldDataMap(c);
        }
        return addedAll;
    }

    /**
     * Null elements go into the list through addAll but are skipped here, so get() can never
     * return them.
     */
    private void putFormatFieldDataMap(Collection<? extends FormatFieldData> c) {
        for(FormatFieldData formatFieldData : c){
            if(formatFieldData != null){
                formatFieldDataMap.put(formatFieldData.getFieldKey(), formatFieldData);
            }
        }
    }
    
    @Override
    public boolean add(FormatFieldData formatFieldData) {
       // Unlike ArrayList, null is refused here and false is returned, so the list and the index
       // stay in step for single adds.
       if(formatFieldData == null){
           return false;
       }
       boolean added = super.add(formatFieldData);
       if(added){
           formatFieldDataMap.put(formatFieldData.getFieldKey(), formatFieldData);
       }
       return added;
    }

    /**
     * The key lookup works only through the index, so it returns the last entry added under that
     * key, or null if there is none.
     */
    public FormatFieldData get(String fieldKey) {
        return formatFieldDataMap.get(fieldKey);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The index takes part in the hash and in equality, so two lists with equal elements but
        // different index contents are unequal.
        int result = super.hashCode();
        result = prime * result + ((formatFieldDataMap == null) ? 0 : formatFieldDataMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Runs after super.equals, which has already rejected null, so obj.getClass() cannot throw
        // here.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FormatRowData other = (FormatRowData) obj;
        if (formatFieldDataMap == null) {
            if (other.formatFieldDataMap != null) {
                return false;
            }
        } else if (!formatFieldDataMap.equals(other.formatFieldDataMap)) {
            return false;
        }
        return true;
    }

}
