/*
 * Exposes a column's localized caption; IColumn builds on it.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBaseColumn
{
  public abstract LocaleString getCaption();
}
