/*
 * Turns a user-entered start and end date into a range from the start day up to the day after the
 * end. DateRangeAnalysis then turns that range into a filter. For short-date fields the finish is
 * built with parseToSystemTimeZoneDate.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;
import kd.bos.util.StringUtils;

import org.apache.commons.lang3.time.DateUtils;

public class CustomDimensionDateAnalysis
  extends DateRangeAnalysis
{
  Date getStartDate()
  {
    String startDateStr = getStartDateStr();
    if (StringUtils.isNotEmpty(startDateStr))
    {
      if (isShortDate()) {
        return KDDateUtils.parseToSystemTimeZoneDate(startDateStr);
      }
      return KDDateUtils.parseDate(startDateStr);
    }

    return null;
  }

  Date getFinishDate()
  {
    String endDateStr = getEndDateStr();
    if (StringUtils.isNotEmpty(endDateStr))
    {
      if (isShortDate()) {
        // One day is added so that the exclusive "<" finish comparison still includes the whole
        // end day.
        return DateUtils.addDays(KDDateUtils.parseToSystemTimeZoneDate(endDateStr), 1);
      }
      return KDDateUtils.addDays(KDDateUtils.parseToSystemTimeZoneDate(endDateStr), 1);
    }

    return null;
  }
}
