// Stand-in for the code-rule service API: whether a numbering (code) rule exists for a bill.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICoreCodeRuleService {

    /** True when a code rule numbers bills of this entity for this organization. */
    boolean isExist(String entityKey, DynamicObject dataObj, String orgId);
}
