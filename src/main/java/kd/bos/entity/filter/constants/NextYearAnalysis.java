/*
 * Filters on the following year, using KDDateUtils year start and end at offset 1 in the
 * getUserTimeZone zone.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class NextYearAnalysis
  extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheYearStart(getUserTimeZone(), 1);
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheYearEnd(getUserTimeZone(), 1);
  }
}
