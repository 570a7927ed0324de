/*
 * Extends a basedata property with the ids of an auxiliary type, a parent, a cloud and an org
 * property. The type id becomes a group filter that restricts F7 selection lists to one group, and
 * geGroupProp finds the group property of the referenced basedata entity in cached metadata.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class AssistantProp extends BasedataProp
{
  private static final long serialVersionUID = -6891722447032999872L;
  private String asstParentId;
  private String asstTypeId;
  private String orgProp;
  private String asstTypeNumber;
  private String asstCloudNumber;

  @KSMethod
  @SimplePropertyAttribute
  public String getAsstParentId()
  {
    return this.asstParentId;
  }
  public void setAsstParentId(String parentId) { this.asstParentId = parentId; }

  @KSMethod
  @SimplePropertyAttribute
  public String getAsstTypeId()
  {
    return this.asstTypeId;
  }
  public void setAsstTypeId(String typeId) { this.asstTypeId = typeId; }

  @Override
  @KSMethod
  @SimplePropertyAttribute
  public String getOrgProp()
  {
    return this.orgProp;
  }

  @Override
  public void setOrgProp(String orgProp)
  {
    this.orgProp = orgProp;
  }

  @KSMethod
  @SimplePropertyAttribute
  public String getAsstTypeNumber()
  {
    return this.asstTypeNumber;
  }
  public void setAsstTypeNumber(String asstTypeNumber) { this.asstTypeNumber = asstTypeNumber; }

  @KSMethod
  @SimplePropertyAttribute
  public String getAsstCloudNumber()
  {
    return this.asstCloudNumber;
  }
  public void setAsstCloudNumber(String asstCloudNumber) { this.asstCloudNumber = asstCloudNumber; }

  public GroupProp geGroupProp()
  {
    // Loads the entity type named by getBaseEntityId and returns its first GroupProp, or null if
    // there is none; the cast assumes the entity is a BasedataEntityType.
    BasedataEntityType basedataEntityType = (BasedataEntityType)EntityMetadataCache.getDataEntityType(getBaseEntityId());
    for (IDataEntityProperty prop : basedataEntityType.getProperties()) {
      if ((prop instanceof GroupProp)) {
        return (GroupProp)prop;
      }
    }
    return null;
  }

  public QFilter getGroupQFilter() {
    // asstTypeId must hold a decimal long, and null or non-numeric text throws
    // NumberFormatException. Example: "1024" gives the filter group = 1024, "0" gives group = 0,
    // and "-1" gives null.
    Long grouId = Long.valueOf(Long.parseLong(getAsstTypeId()));

    if (grouId.longValue() > -1L) {
      return new QFilter("group", "=", grouId);
    }
    return null;
  }

  @Override
  public List<QFilter> getF7InnerFilters(String formId, String entityId) {
    // An empty list, not null, comes back when no group filter applies, so callers can add to it.
    List<QFilter> qFilters = new ArrayList<>(10);
    if (getGroupQFilter() != null) {
      qFilters.add(getGroupQFilter());
    }
    return qFilters;
  }
}
