package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 分析字段：实体上一个可供轻分析使用的字段路径（源字段、引用属性1、引用属性2）。
 * The path is at most three levels, e.g. "org.parent.name"; the deepest level is the analysed field.
 */
@SdkPublic
public class AnalysisField {

    private final IDataEntityType mainType;
    private final IDataEntityProperty srcFieldProp;
    private final IDataEntityProperty refProp1;
    private final IDataEntityProperty refProp2;
    private final String refEntityId;
    private String refDisplayName1;
    private boolean foreignkey;

    public AnalysisField(IDataEntityType mainType, IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1,
            IDataEntityProperty refProp2, String refEntityId) {
        this.mainType = mainType;
        this.srcFieldProp = srcFieldProp;
        this.refProp1 = refProp1;
        this.refProp2 = refProp2;
        this.refEntityId = refEntityId;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }

    public IDataEntityProperty getRefProp2() {
        return refProp2;
    }

    public void setRefDisplayName1(String refDisplayName1) {
        this.refDisplayName1 = refDisplayName1;
    }

    public void setForeignkey(boolean foreignkey) {
        this.foreignkey = foreignkey;
    }

    /**
     * A path can be analysed (queried) when every level of it is stored in a column: not ignored by the
     * database and with a column alias.
     */
    public boolean isAnalysis() {
        // Without a source field there is no path to query.
        if (srcFieldProp == null) {
            return false;
        }
        // Every level needs a column, e.g. "org.parent.name" fails if "parent" is dbIgnore or has
        // no alias.
        for (IDataEntityProperty prop : getPath()) {
            if (prop.isDbIgnore() || StringUtils.isBlank(prop.getAlias())) {
                return false;
            }
        }
        return true;
    }

    private List<IDataEntityProperty> getPath() {
        // Source field first, then the reference levels present, so the path has one to three
        // entries.
        List<IDataEntityProperty> path = new ArrayList<>(3);
        path.add(srcFieldProp);
        if (refProp1 != null) {
            path.add(refProp1);
        }
        // refProp2 is added even when refProp1 is null.
        if (refProp2 != null) {
            path.add(refProp2);
        }
        return path;
    }
}
