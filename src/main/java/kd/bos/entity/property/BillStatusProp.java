/*
 * A combo property whose options are bill status items, each with a key, a localized name, the
 * keys of an operator field and a date field, and a flag to clear them. It overrides the combo
 * item lookups so they search the status items instead of the combo items. Because of this,
 * display text resolved through ComboProp.getBasePropDisplayValue also comes from the status
 * items.
 */
package kd.bos.entity.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillStatusProp extends ComboProp
{
  private static final long serialVersionUID = 480736271637402724L;

  private List<StatusItemPro> statusItems = new ArrayList<>();

  @CollectionPropertyAttribute(collectionItemPropertyType=StatusItemPro.class)
  @KSMethod
  public List<StatusItemPro> getStatusItems() { return this.statusItems; }

  public void setStatusItems(List<StatusItemPro> statusItems)
  {
    this.statusItems = statusItems;
  }

  @KSMethod
  public StatusItemPro getStatusItem(String statusKey) {
    for (StatusItemPro item : getStatusItems()) {
      // Exact, case-sensitive match on the key, first match wins, and an item with a null key
      // throws here; returns null when nothing matches.
      if (item.statuskey.equals(statusKey)) {
        return item;
      }
    }
    return null;
  }

  @Override
  @KSMethod
  public boolean isEmptyItems()
  {
    return getStatusItems().isEmpty();
  }

  @Override
  @KSMethod
  public boolean isExistItem(String name)
  {
    for (StatusItemPro item : getStatusItems()) {
      // Unlike getStatusItem this ignores case, so "a" exists when the key is "A", yet
      // getItemByName("a") returns "".
      if (StringUtils.equalsIgnoreCase(name, item.getStatusKey())) {
        return true;
      }
    }

    return false;
  }

  @Override
  @KSMethod
  public String getItemByName(String statusKey)
  {
    StatusItemPro item = getStatusItem(statusKey);
    // A missing item and a missing name both give an empty string, never null.
    if ((item == null) || (item.getStatusName() == null))
    {
      return "";
    }
    return item.getStatusName().toString();
  }

  @Override
  public long getEstimatedLen()
  {
    // Reports an estimated length of 1, where ComboProp reports 4.
    return 1L;
  }

  public static class StatusItemPro implements Serializable { private static final long serialVersionUID = -7359278498650569495L;
    private String statuskey;
    private LocaleString statusname;
    /**
     * Empty strings by default, matching the declared default values of their getters.
     */
    private String operatorer = "";
    private String operatordate = "";

    /**
     * Package-private and false by default; exposed through getClearOperationKey and
     * setClearOperationKey.
     */
    boolean clearoperatorfield;

    @KSMethod
    @SimplePropertyAttribute(isPrimaryKey=true)
    public String getStatusKey() { return this.statuskey; }

    public void setStatusKey(String statusKey)
    {
      this.statuskey = statusKey;
    }

    @KSMethod
    @SimplePropertyAttribute
    public LocaleString getStatusName() { return this.statusname; }

    public void setStatusName(LocaleString statusname)
    {
      this.statusname = statusname;
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getOperationerKey() { return this.operatorer; }

    public void setOperationerKey(String operatorer) {
      this.operatorer = operatorer;
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getOperationDateKey() { return this.operatordate; }

    public void setOperationDateKey(String operatordate) {
      this.operatordate = operatordate;
    }

    @KSMethod
    @SimplePropertyAttribute
    public boolean getClearOperationKey() { return this.clearoperatorfield; }

    public void setClearOperationKey(boolean clearoperatorfield) {
      this.clearoperatorfield = clearoperatorfield;
    }
  }
}
