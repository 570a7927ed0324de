package kd.bos.entity.nameversion;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The name versions of one base data record: its id (the base data's primary key) and its
 * NameVersionEntry rows. The table and entry table are those of the base data entity (see
 * NameVersionEntityType).
 */
@DataEntityTypeAttribute(name = "NameVersion")
public class NameVersion {
    /**
     * Maps to FID as a BIGINT primary key, the base data's own id.
     */
    private Long id;
    /**
     * Starts empty and has no setter, so callers fill the list that getEntryList returns.
     */
    private List<NameVersionEntry> entryList = new ArrayList<>();

    @SimplePropertyAttribute(name = "Id", isPrimaryKey = true, alias = "FID", dbType = Types.BIGINT)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @CollectionPropertyAttribute(name = "EntryList", collectionItemPropertyType = NameVersionEntry.class)
    public List<NameVersionEntry> getEntryList() {
        return entryList;
    }
}
