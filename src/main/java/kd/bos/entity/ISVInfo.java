/*
 * Serializable bean for an ISV record, mapped by annotations to table T_BAS_ISV on the sys.meta
 * route. Each annotated getter names its column alias. isvId is the primary key on FID, while id
 * maps to FISVID. sign has no property attribute, so it has no column alias.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@DataEntityTypeAttribute(tableName = "T_BAS_ISV", dbRouteKey = "sys.meta")
@SdkPublic
public class ISVInfo implements Serializable {
    private static final long serialVersionUID = -3468737553460654814L;

    private String id;

    private String name;

    private String type;

    private String description;

    private String isvId;

    private String sign;

    @SimplePropertyAttribute(alias = "FISVID", dbType = Types.VARCHAR)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
    public String getIsvId() {
        // Null or blank values come back as an empty string, so the key getter never returns null.
        if (StringUtils.isBlank(isvId)) {
            return "";
        }
        return isvId;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    @SimplePropertyAttribute(alias = "FNAME", dbType = Types.VARCHAR)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(alias = "FTYPE", dbType = Types.VARCHAR)
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SimplePropertyAttribute(alias = "FDESCRIPTION", dbType = Types.VARCHAR)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
