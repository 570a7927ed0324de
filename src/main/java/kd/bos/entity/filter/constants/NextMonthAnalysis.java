/*
 * Filters on the following calendar month, using KDDateUtils month start and end at offset 1 in
 * the getUserTimeZone zone.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class NextMonthAnalysis extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheMonthStart(1, getUserTimeZone());
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheMonthEnd(1, getUserTimeZone());
  }
}
