/*
 * Filters on the current calendar month, using KDDateUtils month start and end at offset 0 in the
 * getUserTimeZone zone.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class ThisMonthAnalysis extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheMonthStart(0, getUserTimeZone());
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheMonthEnd(0, getUserTimeZone());
  }
}
