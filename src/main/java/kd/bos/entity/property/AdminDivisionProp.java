package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.list.column.AdminDivisionColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * Administrative division field: holds the id of a division (country / province / city ...) as
 * text and shows its full name.
 */
@SdkPublic
public class AdminDivisionProp extends TextProp {

    private static final long serialVersionUID = -4319720064811347102L;

    /**
     * The full name of the stored division, or null for an empty value.
     */
    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        Object id = baseObj == null ? null : getValueFast(baseObj);
        // A blank id also gives null, so no name lookup is made for it.
        if (id == null || StringUtils.isBlank(id.toString())) {
            return null;
        }
        // The lookup takes the id's text, whatever type the stored value has.
        return ORMUtil.getAdminDivisionFullName(id.toString());
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new AdminDivisionColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "admindivision";
    }
}
