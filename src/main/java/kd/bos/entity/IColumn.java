/*
 * Adds field key, width, visibility and picture flag to the caption contract, plus per-row value
 * and format lookups that take the row object and a NumberFormatProvider.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IColumn
  extends IBaseColumn
{
  public abstract String getFieldKey();
  
  public abstract LocaleString getWidth();
  
  public abstract boolean isHide();
  
  public abstract boolean isPicture();
  
  public abstract int getFmtInfo(DynamicObject paramDynamicObject, NumberFormatProvider paramNumberFormatProvider);
  
  public abstract Object getValue(DynamicObject paramDynamicObject, NumberFormatProvider paramNumberFormatProvider);
}
