/*
 * Filters on the current year, using KDDateUtils year start and end at offset 0 in the
 * getUserTimeZone zone.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class ThisYearAnalysis
  extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheYearStart(getUserTimeZone(), 0);
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheYearEnd(getUserTimeZone(), 0);
  }
}
