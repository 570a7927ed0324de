/*
 * A field property for drop-down values that stores the option list and its editing and display
 * settings, and resolves a stored value to its display name or image key. Lookups by value go
 * through a map built from the option list on first use. It also supplies the list column, the
 * entity tree node attributes and the client control type used to render the field.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ComboProp extends FieldProp
{
  private static final long serialVersionUID = -7314462680658131362L;
  private int showStyle;
  private boolean editable;
  private boolean comboValueCheck;
  private List<ValueMapItem> comboItems = new ArrayList<>();

  private String optionDisplayMode;

  private Map<String, ValueMapItem> valueMapItems = new HashMap<>();

  public ComboProp()
  {
    // Sets the inherited filter defaults for enum-style fields, which subclasses without their own
    // constructor also get.
    this.filterControlType = "enum";
    this.compareGroupID = "10,11";
    this.defaultCompareTypeId = "105";
    this.defaultMultiCompareTypeId = "17";
  }

  @Override
  public int getDbType()
  {
    return 12;
  }

  @Override
  public Class<?> getPropertyType()
  {
    return String.class;
  }

  @KSMethod
  @SimplePropertyAttribute
  public int getShowStyle()
  {
    return this.showStyle; }

  public void setShowStyle(int v) {
    this.showStyle = v;
  }

  @SimplePropertyAttribute(name="Editable")
  public boolean isEditable() {
    return this.editable; }

  public void setEditable(boolean e) {
    this.editable = e;
  }

  @SimplePropertyAttribute(name="ComboValueCheck")
  public boolean isComboValueCheck()
  {
    return this.comboValueCheck;
  }
  public void setComboValueCheck(boolean comboValueCheck) {
    this.comboValueCheck = comboValueCheck;
  }

  @KSMethod
  @CollectionPropertyAttribute(name="ComboItems", collectionItemPropertyType=ValueMapItem.class)
  public List<ValueMapItem> getComboItems() { return this.comboItems; }

  public void setComboItems(List<ValueMapItem> comboItems)
  {
    this.comboItems = comboItems;
  }

  @SimplePropertyAttribute(name="OptionDisplayMode")
  public String getOptionDisplayMode() {
    return this.optionDisplayMode;
  }

  public void setOptionDisplayMode(String optionDisplayMode) {
    this.optionDisplayMode = optionDisplayMode;
  }

  @KSMethod
  public boolean isEmptyItems()
  {
    return getComboItems().isEmpty();
  }

  @KSMethod
  public boolean isExistItem(String name)
  {
    // Case-insensitive linear scan over the option list that does not use the value map.
    for (ValueMapItem item : getComboItems()) {
      if (StringUtils.equalsIgnoreCase(name, item.getValue())) {
        return true;
      }
    }

    return false;
  }

  @SdkInternal
  protected ValueMapItem getValueMapItemByName(String name)
  {
    // 首次访问时按值建立缓存
    if ((this.valueMapItems.isEmpty()) && (!this.comboItems.isEmpty())) {
      for (ValueMapItem valueMapItem : this.comboItems) {
        this.valueMapItems.put(valueMapItem.getValue(), valueMapItem);
      }
    }
    // Exact, case-sensitive lookup: with an option value "A", getItemByName("a") returns "" while
    // isExistItem("a") returns true.
    return this.valueMapItems.get(name);
  }

  @KSMethod
  public Object getItemByNameAndShowStyle(String name, int showStyleId)
  {
    ValueMapItem valueMapItem = getValueMapItemByName(name);
    if (valueMapItem == null) {
      return "";
    }
    // Only the image style returns the image key; every other style id returns the localized name.
    if (showStyleId == ComboPropShowStyle.Img.getValue()) {
      return valueMapItem.getImageKey();
    }

    return valueMapItem.getName().toString();
  }

  @KSMethod
  public String getItemByName(String name)
  {
    ValueMapItem valueMapItem = getValueMapItemByName(name);
    if (valueMapItem == null) {
      return "";
    }

    return valueMapItem.getName().toString();
  }

  @Override
  public AbstractColumnDesc getListColumnDesc(ListField col)
  {
    ComboColumnDesc cb = new ComboColumnDesc(col.getKey(), this, col.getFieldProp());
    // The column takes the show style of the list field, not this property's showStyle.
    cb.setShowStyle(col.getShowStyle());
    return cb;
  }

  @Override
  public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
    Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);
    col.put("CommonFilterApType", "CommonFilterColumnAp");
    col.put("SchemeFilterApType", "SchemeComboFilterColumnAp");
    col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
    col.put("Type", "ComboListColumnAp");
    // Marks the tree node as multi-select and not custom.
    col.put("IsMulti", Boolean.valueOf(true));
    col.put("Custom", Boolean.valueOf(false));
    return col;
  }

  @Override
  public Object getBasePropDisplayValue(Object basedataObj) {
    // The value becomes text through String.valueOf, so a null value is looked up as "null" and
    // normally yields "".
    return getItemByName(String.valueOf(getValueFast(basedataObj)));
  }

  @Override
  public String getClientType()
  {
    String clientType = "combo";
    // Only the exact value "flat" switches to the radio option group; null or any other mode gives
    // "combo".
    if (StringUtils.equals("flat", getOptionDisplayMode())) {
      clientType = "radiooptgroup";
    }
    return clientType;
  }

  public long getEstimatedLen()
  {
    return 4L;
  }
}
