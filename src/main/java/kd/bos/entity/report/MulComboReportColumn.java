package kd.bos.entity.report;

import kd.sdk.annotation.SdkPublic;

/**
 * 多选下拉列表报表列. The cell value is the stored multi-select text (e.g. ",a,b,"), as a combo
 * column gives it.
 */
@SdkPublic
public class MulComboReportColumn extends ComboReportColumn {
}
