/*
 * Parses user-entered date-time bounds. The finish is set one second past the entered end, so the
 * exclusive "<" comparison still matches the end second itself.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;
import kd.bos.util.StringUtils;

public class CustomDimensionDateTimeAnalysis
  extends DateRangeAnalysis
{
  Date getStartDate()
  {
    String startDateStr = getStartDateStr();
    if (StringUtils.isNotEmpty(startDateStr)) {
      return KDDateUtils.parseDateTime(startDateStr);
    }

    return null;
  }

  Date getFinishDate()
  {
    String endDateStr = getEndDateStr();
    if (StringUtils.isNotEmpty(endDateStr)) {
      return KDDateUtils.addSeconds(KDDateUtils.parseToSystemTimeZoneDateTime(endDateStr), 1);
    }

    return null;
  }
}
