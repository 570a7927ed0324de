/*
 * Inherits everything from MulComboReportColumn and adds no members.
 */
package kd.bos.entity.report;

public class CheckBoxGroupReportColumn extends MulComboReportColumn {
}
