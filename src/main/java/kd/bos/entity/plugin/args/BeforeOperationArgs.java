/*
 * Passes the operation's data entities to beforeExecuteOperationTransaction, before the
 * transaction opens; the same array reference is returned.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作事务开始前的事件参数：本次操作的数据包。
 */
@SdkPublic
public class BeforeOperationArgs {

    private final DynamicObject[] dataEntities;

    public BeforeOperationArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
