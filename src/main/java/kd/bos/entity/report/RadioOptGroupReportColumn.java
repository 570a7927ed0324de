/*
 * Inherits all combo column behaviour, including the combo editor store and value lookup, and adds
 * nothing of its own.
 */
package kd.bos.entity.report;

public class RadioOptGroupReportColumn extends ComboReportColumn {
	
}
