/*
 * Passes the operation's data entities to afterExecuteOperationTransaction; the array is kept and
 * returned as given, without a copy.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作事务提交后的事件参数：本次操作的数据包。
 */
@SdkPublic
public class AfterOperationArgs {

    private final DynamicObject[] dataEntities;

    public AfterOperationArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
