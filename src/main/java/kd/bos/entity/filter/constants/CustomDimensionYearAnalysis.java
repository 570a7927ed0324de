/*
 * Expands year-only strings into dates by appending "-01-01", so each value names January 1 of
 * that year. For non-short fields the finish is the following January 1, so the exclusive "<"
 * comparison covers the whole end year. Short-date fields take the finish from
 * KDDateUtils.getTheYearEnd instead.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;
import kd.bos.util.StringUtils;

public class CustomDimensionYearAnalysis
  extends DateRangeAnalysis
{
  /**
   * Suffix that turns a yyyy value into a full yyyy-MM-dd date string.
   */
  private static final String suffix = "-01-01";

  Date getStartDate()
  {
    String startDateStr = getStartDateStr();
    if (StringUtils.isNotEmpty(startDateStr))
    {
      if (isShortDate()) {
        return KDDateUtils.parseToSystemTimeZoneDate(startDateStr + "-01-01");
      }
      return KDDateUtils.parseDate(startDateStr + "-01-01");
    }

    return null;
  }

  Date getFinishDate()
  {
    String endDateStr = getEndDateStr();
    if (StringUtils.isNotEmpty(endDateStr))
    {
      if (isShortDate()) {
        return KDDateUtils.getTheYearEnd(0, KDDateUtils.parseToSystemTimeZoneDate(endDateStr + "-01-01"));
      }
      return KDDateUtils.addYears(KDDateUtils.parseToSystemTimeZoneDate(endDateStr + "-01-01"), 1);
    }

    return null;
  }
}
