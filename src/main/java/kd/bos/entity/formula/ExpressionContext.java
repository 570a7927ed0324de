package kd.bos.entity.formula;

import kd.bos.entity.function.BatchFuncRunParam;
import kd.sdk.annotation.SdkPublic;

/**@
 * 表达式计算上下文
 */
@SdkPublic
public interface ExpressionContext {

    /**@
     * 根据成员属性名称（或是包含子实体的成为变量名称），获取成员属性值
     *
     * @param key 成员属性名称（或是包含子实体的成为变量名称）
     *
     * @return 成员属性值
     */
    Boolean tryGetValue(String key, OutValue<Object> value);

    /**
     * [批量预执行时] 根据批量执行获取结果
     * <P>批量模式调用函数，如果当前不需要指参数绑定不需要获取，直接返Boolean.False
     *
     * @param funcParams 函数执行参数
     * @param value 获取的批量执行结果,如果为null，则代表不需要执行函数，返回null即可
     *
     * @return false时，代表需要执行函数（预执行）；true代表已获取到批量执行结果。[批量预执行时,value为null，则代表不需要执行函数，null作为结果返回即可]
     */
    default boolean tryGetBatchRunResult(BatchFuncRunParam funcParams, OutValue<Object> value) {
        // By default no batch results are supplied, so every function call runs directly.
        return false;
    }

    /**
     * 批量模式下，函数批量执行结果最大值，默认返回0（非批量模式），批量模式请覆写该方法
     *
     * @return 函数批量执行结果最大值
     */
    default int getBatchResultMaxCount() {
        // 0 marks non-batch mode. Batch-capable contexts override it; BOSExpressionContext returns
        // 10000 by default.
        return 0;
    }

}
