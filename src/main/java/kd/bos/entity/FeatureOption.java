/*
 * Lists form feature switches, each holding a distinct single bit from 1 to 1 << 12, so options
 * can be ORed into one int mask and tested with a bitwise AND.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum FeatureOption {
    /**
     * 批量填充
     */
    F7BatchFill(1),
    /**
     * 复制行
     */
    Copyable(2),
    /**
     *  多次填充
     */
    MultiFillable(1 << 2),

    /**
     * 导入
     */
    Importable(1 << 3),

    /**
     * 导出
     */
    Exportable(1 << 4),

    /**
     * 分录序时簿
     */
    SeriesNewTote(1 << 5),

    /**
     * 分录序时簿批量修改
     */
    BulkEditable(1 << 6),

    /**
     * 单据转换
     */
    ConvertTote(1 << 7),

    /**
     * 允许生成凭证
     */
    Allowvoucher(1 << 8),

    /**
     * 功能受打印权限控制
     */
    Printable(1 << 9),

    /**
     * 功能是否受通行打印排序方案控制
     */
    PrintSortAble(1 << 10),

    /**
     * 功能不受数据权限控制
     */
    NotAllowDataPerm(1 << 11),

    /**
     * 是否显示在流程
     */
    ShowInWorkflow(1 << 12);

    /**
     * Example: Importable | Exportable is 8 | 16 = 24, and 24 & Exportable is non-zero.
     */
    private int value;

    private FeatureOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
