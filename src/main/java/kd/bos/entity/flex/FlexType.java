/*
 * Maps one flex type as a row of T_BAS_FLEX, with each annotated getter naming its column and
 * flexTypeId serving as the FID primary key. FlexProperty rows point back to it through that same
 * FID value in their own flexTypeId. Besides plain column values, it offers a deprecated int id
 * derived from flexTypeId and a freshly generated form UUID that is never stored.
 */
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.ClrDataEntity;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.Uuid16;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@DataEntityTypeAttribute(tableName = "T_BAS_FLEX", dbRouteKey = "basedata")
public class FlexType extends ClrDataEntity {
    private static final long serialVersionUID = 178308428207071303L;
    private int id;
    private long flexTypeId;
    private String number;
    private String separator;
    private int displayFormat;
    private String flexDataTable;
    private String formNumber;
    private String name;
    private String basedataService;
    private String displayProperty;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = java.sql.Types.BIGINT)
    public long getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(long flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    /**
     * Same derivation as FlexProperty.getFlexId, so a property and its type report the same int
     * when their flexTypeId values match; for example 12884901889 (3 × 2^32 + 1) gives 3.
     */
    @Deprecated
    public int getId() {
        // Derived from the high 32 bits of the type id
        return (int) (flexTypeId >>> 32);
    }

    public void setId(int id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "FNUMBER", dbType = java.sql.Types.VARCHAR)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "FSEPARATOR", dbType = java.sql.Types.VARCHAR)
    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @SimplePropertyAttribute(alias = "FDISPLAYFORMAT", dbType = java.sql.Types.INTEGER)
    public int getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(int displayFormat) {
        this.displayFormat = displayFormat;
    }

    @SimplePropertyAttribute(alias = "FTABLE", dbType = java.sql.Types.VARCHAR)
    public String getFlexDataTable() {
        return flexDataTable;
    }

    public void setFlexDataTable(String flexDataTable) {
        this.flexDataTable = flexDataTable;
    }

    /**
     * Creates a new Uuid16 value on every call and keeps it in no field; it carries no column
     * annotation.
     */
    public String getFormUUID() {
        return Uuid16.create().toString();
    }

    @SimplePropertyAttribute (alias = "FFORMID", dbType = java.sql.Types.VARCHAR)
    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    /**
     * Flagged isDbIgnore with no column alias, unlike the other mapped getters here.
     */
    @SimplePropertyAttribute(isDbIgnore = true)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(alias = "FBASEDATASERVICE", dbType = java.sql.Types.VARCHAR)
    public String getBasedataService() {
        return basedataService;
    }

    public void setBasedataService(String basedataService) {
        this.basedataService = basedataService;
    }

    /**
     * Kept as plain text here, whereas FlexProperty's displayProp is parsed through DisplayStyle.
     */
    @SimplePropertyAttribute(alias = "FDISPLAYPROPERTY", dbType = java.sql.Types.VARCHAR)
    public String getDisplayProperty() {
        return displayProperty;
    }

    public void setDisplayProperty(String displayProperty) {
        this.displayProperty = displayProperty;
    }
}
