/*
 * Holds one base-data reference: its field and entity, the referenced base-data type, an
 * organization ID, a search key and value, a business tag and a version-control setting. Each
 * constructor calls the next shorter one and then adds its own fields, and every field can also be
 * changed through a setter. Equality and hashing use the seven plain values but not the referenced
 * type, so items naming different type objects can still match.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.BasedataEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 基础资料项。
 * 
 * 包含字段标识、实体编码、引用的基础资料类型、组织ID、搜索条件、业务标识及版本控制属性。
 * </pre>
 */
@SdkPublic
public class BasedataItem {

    private String fieldKey;
    private String entityNumber;
    // 引用的基础资料类型
    private BasedataEntityType refBDType;
    /**
     * Starts at 0, so items built without an organization carry zero rather than null; only the
     * longer constructors or the setter can make it null.
     */
    private Long orgId = 0L;

    private String searchKey;
    // 搜索基础资料的值
    private String searchValue;
    private String bizTag;
    // 版本控制属性
    private String versionControl;

    public BasedataItem() {

    }

    public BasedataItem(String fieldKey, String entityNumber, BasedataEntityType refBDType, String searchKey) {
        // Runs the no-argument constructor so orgId keeps its 0 default; fields not passed here
        // stay null.
        this();
        this.fieldKey = fieldKey;
        this.entityNumber = entityNumber;
        this.refBDType = refBDType;
        this.searchKey = searchKey;
    }

    public BasedataItem(String fieldKey, String entityNumber, BasedataEntityType refBDType, Long orgId,
            String searchKey, String searchValue) {
        this(fieldKey, entityNumber, refBDType, searchKey);
        // A null orgId passed here replaces the 0 default with null.
        this.orgId = orgId;
        this.searchValue = searchValue;
    }

    public BasedataItem(String fieldKey, String entityNumber, BasedataEntityType refBDType, Long orgId,
            String searchKey, String searchValue, String bizTag) {
        this(fieldKey, entityNumber, refBDType, orgId, searchKey, searchValue);
        this.bizTag = bizTag;
    }

    public BasedataItem(String fieldKey, String entityNumber, BasedataEntityType refBDType, Long orgId,
            String searchKey, String searchValue, String bizTag, String versionControl) {
        this(fieldKey, entityNumber, refBDType, orgId, searchKey, searchValue, bizTag);
        this.versionControl = versionControl;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public BasedataEntityType getRefBDType() {
        return refBDType;
    }

    public void setRefBDType(BasedataEntityType refBDType) {
        this.refBDType = refBDType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getBizTag() {
        return bizTag;
    }

    public void setBizTag(String bizTag) {
        this.bizTag = bizTag;
    }

    public String getVersionControl() {
        return versionControl;
    }

    public void setVersionControl(String versionControl) {
        this.versionControl = versionControl;
    }

    @Override
    public String toString() {
        return String.format(
                "{fieldKey=%s, entityNumber=%s, orgId=%s, searchKey=%s, searchValue=%s, bizTag=%s, versionControl=%s}",
                this.fieldKey, this.entityNumber, this.orgId, this.searchKey, this.searchValue, this.bizTag,
                this.versionControl);
    }

    @Override
    public int hashCode() {
        // Folds the seven values with multiplier 31 in declared order. For an item whose values
        // are all null, or whose orgId is 0, each step adds 0, giving 31^7 = 27512614111, which
        // wraps in int to 1742810335.
        int hashcode = 1;
        hashcode = 31 * hashcode + (fieldKey != null ? fieldKey.hashCode() : 0);
        hashcode = 31 * hashcode + (entityNumber != null ? entityNumber.hashCode() : 0);
        // A null orgId and an orgId of 0 both add 0, so two items differing only there hash alike
        // although equals tells them apart.
        hashcode = 31 * hashcode + (orgId != null && Long.compare(orgId, 0L) != 0 ? orgId.hashCode() : 0);
        hashcode = 31 * hashcode + (searchKey != null ? searchKey.hashCode() : 0);
        hashcode = 31 * hashcode + (searchValue != null ? searchValue.hashCode() : 0);
        hashcode = 31 * hashcode + (bizTag != null ? bizTag.hashCode() : 0);
        hashcode = 31 * hashcode + (versionControl != null ? versionControl.hashCode() : 0);
        return hashcode;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also rejects null, so equals(null) returns false.
        if (!(obj instanceof BasedataItem)) {
            return false;
        }

        BasedataItem other = (BasedataItem) obj;
        // Fields are checked in hashCode's order and the first mismatch returns false; refBDType
        // is never compared.
        if (!equalsValue(this.fieldKey, other.getFieldKey())) {
            return false;
        }
        if (!equalsValue(this.entityNumber, other.getEntityNumber())) {
            return false;
        }
        // orgId goes through Long.equals, so 5L matches 5L, but 0L and null do not match.
        if (!equalsValue(this.orgId, other.getOrgId())) {
            return false;
        }
        if (!equalsValue(this.searchKey, other.getSearchKey())) {
            return false;
        }
        if (!equalsValue(this.searchValue, other.getSearchValue())) {
            return false;
        }
        if (!equalsValue(this.bizTag, other.getBizTag())) {
            return false;
        }
        if (!equalsValue(this.versionControl, other.getVersionControl())) {
            return false;
        }

        return true;
    }

    /**
     * Two nulls count as equal and a null never equals a non-null; otherwise the first value's
     * equals decides.
     */
    private boolean equalsValue(Object v1, Object v2) {
        if (v1 == null) {
            return v2 == null;
        }

        return v1.equals(v2);
    }

}
