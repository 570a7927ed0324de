/*
 * Option bag passed when asking which fields of an entity type can be filtered. It holds the
 * entity type, boolean switches and per-field custom compare types. Compare types and flex fields
 * are requested by default and flex expansion is off; the remaining switches start false. Custom
 * compare types build up in a map that is read back only through the package-private getter.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.filter.CompareType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GetFilterFieldsParameter {
    private IDataEntityType dataEntityType;

    private boolean bCompatibleProductMode;

    //是否只获取主实体的过滤字段
    private boolean isOnlyMainEntityField;

    private boolean isNeedAliasEmptyFieldProp;

    //是否需要返回字段的比较类型
    private boolean isNeedFieldCompareType = true;

    //是否需要返回多维引用字段
    private boolean isNeedFlexField = true;
    //是否需要多维引用字段单独做展开标记
    private boolean isFlexFieldNeedExpand = false;

    private boolean isNeedMulBasedataField;

    private boolean isNeedBasedataIdField;

    public boolean isNeedBasedataIdField() {
        return isNeedBasedataIdField;
    }

    public void setNeedBasedataIdField(boolean needBasedataIdField) {
        isNeedBasedataIdField = needBasedataIdField;
    }

    public boolean isNeedMulBasedataField() {
        return isNeedMulBasedataField;
    }

    public void setNeedMulBasedataField(boolean needMulBasedataField) {
        isNeedMulBasedataField = needMulBasedataField;
    }

    public boolean isbCompatibleProductMode() {
        return bCompatibleProductMode;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public boolean isOnlyMainEntityField() {
        return isOnlyMainEntityField;
    }

    public boolean isNeedAliasEmptyFieldProp() {
        return isNeedAliasEmptyFieldProp;
    }

    public boolean isNeedFieldCompareType() {
        return isNeedFieldCompareType;
    }

    public void setbCompatibleProductMode(boolean bCompatibleProductMode) {
        this.bCompatibleProductMode = bCompatibleProductMode;
    }

    public void setOnlyMainEntityField(boolean isOnlyMainEntityField) {
        this.isOnlyMainEntityField = isOnlyMainEntityField;
    }

    public void setNeedAliasEmptyFieldProp(boolean isNeedAliasEmptyFieldProp) {
        this.isNeedAliasEmptyFieldProp = isNeedAliasEmptyFieldProp;
    }

    public void setNeedFieldCompareType(boolean isNeedFieldCompareType) {
        this.isNeedFieldCompareType = isNeedFieldCompareType;
    }

    public boolean isNeedFlexField() {
        return isNeedFlexField;
    }

    public void setNeedFlexField(boolean needFlexField) {
        isNeedFlexField = needFlexField;
    }

    public boolean isFlexFieldNeedExpand() {
        return isFlexFieldNeedExpand;
    }

    public void setFlexFieldNeedExpand(boolean flexFieldNeedExpand) {
        isFlexFieldNeedExpand = flexFieldNeedExpand;
    }

    /**
     * Only the entity type is set here; every switch keeps its field default until its setter is
     * called.
     */
    public GetFilterFieldsParameter(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    /**
     * Field key to the compare types added for it; each add grows the list and nothing is
     * deduplicated.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);
    Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    /**
     * Wraps the single type in a one-element list and delegates to the list overload.
     */
    public void addCustomCompareTypes(String fieldName, CompareType compareType){
        addCustomCompareTypes(fieldName, Collections.singletonList(compareType));
    }
    /**
     * Appends to the field's list, creating an ArrayList on first use. Example: adding one type
     * and then a list of two leaves three entries for that field, even if some repeat.
     */
    public void addCustomCompareTypes(String fieldName,List<CompareType> compareTypes){
        List<CompareType> compareTypes1 = fieldCompareTypeMap.get(fieldName);
        if (compareTypes1==null){
            compareTypes1=new ArrayList<>(10);
        }
        compareTypes1.addAll(compareTypes);
        fieldCompareTypeMap.put(fieldName,compareTypes1);
    }
}
