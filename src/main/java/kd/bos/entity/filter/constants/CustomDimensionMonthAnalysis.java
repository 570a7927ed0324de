/*
 * Expands year-month strings into dates by appending "-01", so each value names the first day of
 * its month. For non-short fields the finish becomes the first day of the following month, so the
 * "<" comparison covers the whole end month. Short-date fields take the finish from
 * KDDateUtils.getTheMonthEnd instead.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;
import kd.bos.util.StringUtils;

public class CustomDimensionMonthAnalysis
  extends DateRangeAnalysis
{
  /**
   * Suffix that turns a yyyy-MM value into a full yyyy-MM-dd date string.
   */
  private static final String suffix = "-01";

  Date getStartDate()
  {
    String startDateStr = getStartDateStr();
    if (StringUtils.isNotEmpty(startDateStr))
    {
      if (isShortDate()) {
        return KDDateUtils.parseToSystemTimeZoneDate(startDateStr + "-01");
      }
      return KDDateUtils.parseDate(startDateStr + "-01");
    }

    return null;
  }

  Date getFinishDate()
  {
    String endDateStr = getEndDateStr();
    if (StringUtils.isNotEmpty(endDateStr))
    {
      if (isShortDate()) {
        return KDDateUtils.getTheMonthEnd(0, KDDateUtils.parseToSystemTimeZoneDate(endDateStr + "-01"));
      }
      return KDDateUtils.addMonths(KDDateUtils.parseToSystemTimeZoneDate(endDateStr + "-01"), 1);
    }

    return null;
  }
}
