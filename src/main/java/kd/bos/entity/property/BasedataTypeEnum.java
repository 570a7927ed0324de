/*
 * Lists the kinds of basedata fields, each carrying a multi-language bridge built from a default
 * Chinese label, a resource key and a resource group.
 */
package kd.bos.entity.property;

import kd.bos.bundle.util.MultiLangEnumBridge;

public enum BasedataTypeEnum
{
  None(new MultiLangEnumBridge("无", "BasedataTypeEnum_0", "bos-entity-metadata")), 

  BaseData(new MultiLangEnumBridge("基础资料", "BasedataTypeEnum_1", "bos-entity-metadata")), 

  MulBaseData(new MultiLangEnumBridge("多选基础资料", "BasedataTypeEnum_2", "bos-entity-metadata")), 

  ItemClassType(new MultiLangEnumBridge("多类别基础资料", "BasedataTypeEnum_3", "bos-entity-metadata")); private MultiLangEnumBridge bridge;

  private BasedataTypeEnum(MultiLangEnumBridge bridge) { this.bridge = bridge; }

  public String getName()
  {
    // Returns the label localized through the bridge, not the constant's name.
    return this.bridge.loadKDString();
  }

  private static class Constants
  {
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
  }
}
