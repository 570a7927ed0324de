/*
 * Analysis field for a flex field. The flex property is the source field, with no reference
 * levels, and the flex data type and flex type id are kept beside it.
 */
package kd.bos.entity.qing;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * 弹性域分析字段：弹性域字段连同其弹性域数据类型（id、value）与弹性域类型id。
 */
@SdkPublic
public class FlexAnalysisField extends AnalysisField {

    private final IDataEntityType flexDataType;
    private final int flexTypeId;

    public FlexAnalysisField(IDataEntityType mainType, IDataEntityProperty flexProp, IDataEntityType flexDataType, int flexTypeId) {
        // The flex data type's name becomes the reference entity id, and a null type gives a null
        // id.
        super(mainType, flexProp, null, null, flexDataType == null ? null : flexDataType.getName());
        this.flexDataType = flexDataType;
        this.flexTypeId = flexTypeId;
    }
}
