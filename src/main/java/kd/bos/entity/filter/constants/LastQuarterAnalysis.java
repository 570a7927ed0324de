/*
 * Filters on the previous quarter, using KDDateUtils quarter start and end at offset -1 in the
 * getUserTimeZone zone.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class LastQuarterAnalysis extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheQuarterStart(getUserTimeZone(), -1);
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheQuarterEnd(getUserTimeZone(), -1);
  }
}
