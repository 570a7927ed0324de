/*
 * Filters on last week: the start is the week start one week back for the user's first weekday,
 * and the finish is that week's end.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class LastWeekAnalysis extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheWeekStart(-1, getUserTimeZone(), this.firstDayOfweek);
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheWeekEnd(KDDateUtils.getTheWeekStart(-1, getUserTimeZone(), this.firstDayOfweek));
  }
}
