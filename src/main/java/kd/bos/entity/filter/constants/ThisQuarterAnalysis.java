/*
 * Filters on the current quarter, using KDDateUtils quarter start and end at offset 0 in the
 * getUserTimeZone zone.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

public class ThisQuarterAnalysis extends DateRangeAnalysis
{
  Date getStartDate()
  {
    return KDDateUtils.getTheQuarterStart(getUserTimeZone(), 0);
  }

  Date getFinishDate()
  {
    return KDDateUtils.getTheQuarterEnd(getUserTimeZone(), 0);
  }
}
