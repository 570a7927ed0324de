package kd.bos.entity.nameversion;

import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One name version of a base data (Id): the name valid from StartDate to EndDate (open when
 * null), used only when Enable is "1". Read from the entity's name-version entry table; the name
 * texts come from its "_L" table.
 */
@DataEntityTypeAttribute(name = "NameVersionEntry")
public class NameVersionEntry {
    /**
     * Not the key of this row: it links the version to its base data, and EntryId is the primary
     * key.
     */
    private Long id;
    private Long entryId;
    /**
     * One text per language, held in the NVARCHAR column FNAME.
     */
    private LocaleString name;
    private Date startDate;
    /**
     * A null end date leaves the version open after StartDate.
     */
    private Date endDate;
    /**
     * Kept as the raw CHAR text, not as a boolean.
     */
    private String enable;

    /** Id of the base data the version belongs to. */
    @SimplePropertyAttribute(name = "Id", alias = "FID", dbType = Types.BIGINT)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "EntryId", isPrimaryKey = true, alias = "FENTRYID", dbType = Types.BIGINT)
    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    @SimplePropertyAttribute(name = "Name", alias = "FNAME", dbType = Types.NVARCHAR)
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "StartDate", alias = "FSTARTDATE", dbType = Types.TIMESTAMP)
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @SimplePropertyAttribute(name = "EndDate", alias = "FENDDATE", dbType = Types.TIMESTAMP)
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @SimplePropertyAttribute(name = "Enable", alias = "FENABLE", dbType = Types.CHAR)
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
