/*
 * Works out the organization id used to read parameters for a basedata field of a data model,
 * recording the work in a tracing span. The field's own org property wins. Otherwise the model's
 * main organization is used, and a data-dimension field replaces it when the entity's permission
 * control uses a dimension other than none or organization.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class BaseDataUtils {

  private static Log log = LogFactory.getLog(BaseDataUtils.class);

  /**
   * Returns a list holding one id, where 0 means no organization was found. Exceptions, such as a
   * value that is not a Long, are logged, and orgId keeps whatever it held when the failure
   * happened.
   */
  public static List<Long> getParamUseOrgId(IDataModel model, IBasedataField basedataField) {
    List<Long> useOrgIds = new ArrayList<>(10);

    long orgId = 0L;
    try (EntityTraceSpan span = EntityTracer.create("BasedataUserOrgUtil", "getParamUseOrgId")) {
      span.addLocaleTag("orgProp", basedataField.getOrgProp());
      if (StringUtils.isNotEmpty(basedataField.getOrgProp())) {
        // Reads the id column of the org field, so an org prop "org" is read as "org_id"; a null
        // value leaves orgId at 0.
        Object value = model.getValue(basedataField.getOrgProp() + "_id");
        if (value != null)
          orgId = ((Long)value).longValue();
      }
      else
      {
        String mainOrg = model.getDataEntityType().getMainOrg();
        // A blank main org name gives 0 without touching the data entity.
        orgId = StringUtils.isNotBlank(mainOrg) ? getMainOrgId(model, mainOrg) : 0L;

        MainEntityType dataEntityType = model.getDataEntityType();
        PermissionControlType pct = dataEntityType.getPermissionControlType();
        if (pct != null) {
          String dimension = pct.getDimension();
          // 数据维度字段仅在非空、非组织维度时生效
          if (!("DIM_NULL".equals(dimension)) && !("DIM_ORG".equals(dimension)))
          {
            String dataDimensionField = pct.getDataDimensionField();
            if (StringUtils.isNotBlank(dataDimensionField)) {
              // When set, the dimension field's id overrides the main org id; a null value keeps
              // the main org id.
              Object value = model.getValue(dataDimensionField + "_id");
              if (value != null) {
                orgId = ((Long)value).longValue();
              }

            }
          }

        }

      }
      span.addLocaleTag("orgId", orgId);

    }
    catch (Exception e)
    {
      log.error("getParamUseOrgId", e);
    }

    // useOrgIds is still empty at this point, so orgId is always added exactly once.
    if ((CollectionUtils.isEmpty(useOrgIds)) || (!useOrgIds.contains(Long.valueOf(orgId)))) {
      useOrgIds.add(Long.valueOf(orgId));
    }

    return useOrgIds;
  }

  /**
   * Accepts the main org value as a DynamicObject, whose primary key is parsed from its string
   * form, or as a Long; null or any other type yields 0.
   */
  private static long getMainOrgId(IDataModel model, String mainOrg) {
    long orgId = 0L;
    DynamicObject dataEntity = model.getDataEntity();
    Object orgObj = dataEntity.get(mainOrg);
    if (orgObj == null)
      return orgId;
    if ((orgObj instanceof DynamicObject))
      orgId = Long.parseLong(String.valueOf(((DynamicObject)orgObj).getPkValue()));
    else if ((orgObj instanceof Long))
    {
      orgId = ((Long)orgObj).longValue();
    }

    return orgId;
  }
}
