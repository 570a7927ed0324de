/*
 * Declares the shared contract for field properties: setting values from the model and from Web
 * API input, default values, filter compare types, filter and analysis fields, and feature flags.
 * Feature flags live in one int bitmask returned by getFeatures, and each is* check tests a single
 * FeatureOption bit. By default the bitmask is 0 and setFeatures does nothing, so every flag reads
 * false unless an implementation stores them. afterCreateFilterColumn narrows and marks compare
 * types for filter columns whose parent field is base data or a reference bill field.
 * getFieldDefaultValue2 resolves a default by preferring getDefValue2, then getDefValue, then the
 * property's own default.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FeatureOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFieldHandle {

    /**
     * 是否系统字段
     */
    boolean isSysField();
    
	/**
	 * Writes value into dataEntity for this field; both Web API variants end up here by default.
	 */
	void setFieldValue(IDataModel dataModel,Object dataEntity,Object value);
	
	/**
	 * 获取显示名称
	 */
	LocaleString getDisplayName();
	
	/**
	 * 反写属性值，校验字段是否可以导入
	 * @param dataModel
	 * @param dataEntity
	 * @param value
	 */
	@Deprecated
	default void setFieldValueForWebApi(IDataModel dataModel,Object dataEntity,Object value) {
	    // The three-argument form always enables the importable check.
	    setFieldValueForWebApi(dataModel, dataEntity, value, true);
	}

	/**
	 * 反写属性值。
	 * 
	 * @param dataModel
	 * @param dataEntity
	 * @param value
	 * @param checkImportable 校验字段是否可以导入
	 */
	default void setFieldValueForWebApi(IDataModel dataModel,Object dataEntity,Object value,boolean checkImportable) {
		// The default ignores checkImportable and writes directly; implementations such as
		// IntegerProp override it to validate first.
		setFieldValue(dataModel, dataEntity, value);
	}


	/**
	 * 对字段应用缺省值
	 * @param dataModel
	 * @param dataEntity
	 * @param propLevel
	 */
	void applyDefaultValue(IDataModel dataModel, DynamicObject dataEntity, int propLevel);
	
    /**
     * 为了做过滤条件字段可见性 获取主键属性可用的比较类型id
     */
    default List<String> getPkPropCompareTypeIds() {
        // Order matters: afterCreateFilterColumn treats the first four ids (EQUAL, NOTEQUAL, IN,
        // NOTIN) as select-only, so an override must return at least four ids or get(3) throws.
        return Stream
            .of(CompareTypeEnum.EQUAL.getId(), CompareTypeEnum.NOTEQUAL.getId(), CompareTypeEnum.IN.getId(),
                CompareTypeEnum.NOTIN.getId(), CompareTypeEnum.ISNULL.getId(), CompareTypeEnum.ISNOTNULL.getId())
            .collect(Collectors.toList());
    }

    /** 为了做高级搜索字段可见性 获取搜索可用的比较类型id */
    default List<String> getSearchCompareTypeIds() {
        return Stream
            .of(CompareTypeEnum.EQUAL.getId(), CompareTypeEnum.NOTEQUAL.getId(), CompareTypeEnum.IN.getId(),
                CompareTypeEnum.NOTIN.getId())
            .collect(Collectors.toList());
    }

    /**
     * 为了做过滤条件字段可见性
     */
    default void afterCreateFilterColumn(Map<String, Object> column, ColumnParam columnParam) {
        // The compare type list is edited in place, so removals and flag changes affect the
        // caller's ColumnParam.
        List<CompareTypeDto> compareTypeDtos = columnParam.getCompareTypeDtos();
        // Nothing changes when the filter field or its compare types are null.
        if (columnParam.getFilterField() != null && compareTypeDtos != null) {
            IDataEntityProperty latestParent = columnParam.getFilterField().getLatestParent();
            if (latestParent instanceof IBasedataField) {
                IDataEntityType complexType = ((IBasedataField)latestParent).getComplexType();
                // Only base data parents whose complex type is a BasedataEntityType are adjusted;
                // otherwise the column is left as built.
                if (complexType instanceof BasedataEntityType) {
                    boolean isPkField = "id".equals(columnParam.getFilterField().getFieldProp().getName());
                    if (isPkField) {
                        // Compare types the parent does not allow for its primary key are removed
                        // first, so the loop below only visits allowed ones.
                        List<String> pkCompareTypes = ((IFieldHandle)latestParent).getPkPropCompareTypeIds();
                        // 去除掉不在主键比较类型集合的
                        compareTypeDtos.removeIf(c -> !pkCompareTypes.contains(c.getId()));
                        //设置四种比较类型都只能选中不能搜索
                        for (CompareTypeDto c : compareTypeDtos) {
                            // With the default list, EQUAL, NOTEQUAL, IN and NOTIN become
                            // select-only, while ISNULL and ISNOTNULL keep their existing flag.
                            if (pkCompareTypes.get(0).equals(c.getId()) || pkCompareTypes.get(1).equals(c.getId())
                                || pkCompareTypes.get(2).equals(c.getId()) || pkCompareTypes.get(3).equals(c.getId())) {
                                c.setOnlySelect(true);
                            }
                        }
                    }
                    //所属字段（父字段）设置为属性名称搜索
                    BasedataEntityType basedataEntityType = (BasedataEntityType)complexType;
                    String numberProp = basedataEntityType.getNumberProperty();// 编码字段
                    String nameProp = basedataEntityType.getNameProperty();// 名称字段
                    // Searching is enabled for the referenced entity's number field, its name
                    // field, and the primary key "id".
                    boolean needSearch = columnParam.getFilterField().getFieldProp().getName().equals(numberProp)
                        || columnParam.getFilterField().getFieldProp().getName().equals(nameProp) || isPkField;
                    if (needSearch) {
                        List<String> searchCommonTypes = ((IFieldHandle)latestParent).getSearchCompareTypeIds();
                        for (CompareTypeDto c : compareTypeDtos) {
                            if (searchCommonTypes.contains(c.getId())) {
                                c.setNeedSearch(true);
                            }
                        }
                    }
                    // Only this branch writes compareTypes back into the column map; the reference
                    // bill branch below changes the list without storing it.
                    column.put("compareTypes", compareTypeDtos);
                }
            } else if (latestParent instanceof IRefBillField) {
                // For reference bill parents every compare type in the parent's search set is made
                // searchable, without filtering by sub-field.
                List<String> searchCommonTypes = ((IFieldHandle)latestParent).getSearchCompareTypeIds();
                for (CompareTypeDto c : compareTypeDtos) {
                    if (searchCommonTypes.contains(c.getId())) {
                        c.setNeedSearch(true);
                    }
                }
            }
        }
    }
    
    /**
     * 获取列表字段的说明
     * @param col 在列表模型中的字段
     */
    AbstractColumnDesc getListColumnDesc(ListField col);


    /**
     * 获取字段的缺省值
     */
    default Object getDefValue(){
    	// Null means no field-level default; getFieldDefaultValue2 then falls back to the
    	// property's own default.
    	return null;
    };
    
    /**
     * When non-null this takes priority over getDefValue in getFieldDefaultValue2.
     */
    default FieldDefValue getDefValue2(){
    	return null;
    };

	/**
	 * 获取当前字段所属的比较类型组ID
	 */
	String getCompareGroupID();

	/**
	 * 设置当前字段的比较类型组ID，设置后fitler字段比较类型将基于此调整。如 判断字段属于日期组，数字组，文本组还是枚举组
	 */
	void setCompareGroupID(String compareGroupID);

	/**
	 * 获取默认比较类型的ID
	 */
	String getDefaultCompareTypeId();

	/**
	 * 设置默认比较类型的ID
	 * @param compareTypeId
	 */
	void setDefaultCompareTypeId(String compareTypeId);

	/**
	 * 获取默认多选比较类型的ID
	 */
	String getDefaultMultiCompareTypeId();

	/**
	 * 设置默认多选比较类型的ID
	 * @param multiCompareTypeId 比较类型ID
	 */
	void setDefaultMultiCompareTypeId(String multiCompareTypeId);

	/**
	 * 获取此字段支持的比较类型集合
	 */
	List<CompareType> getCompareTypes();

	default List<FilterField> createFilterFields(MainEntityType mainType) {
	    return new ArrayList<>();
	}

	FilterField createFilterField(MainEntityType mainType, String propName);

	default List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
		return new ArrayList<>();
	}

	AnalysisField createAnalysisField(MainEntityType mainType, String propName);

	/**
	 * 返回属性的数据库字段类型
	 */
	int getDbType();

	/**
	 * 根据属性动态创建类型树节点，
	 * @param treeNode
	 */
	@Deprecated
	List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode treeNode);


    /**
     * 根据属性动态创建类型树节点，
     * @param treeNode
     */
    List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode treeNode, boolean useCache);

	void setFilterControlType(String filterControlType);

	String getFilterControlType();

	static Object getFieldDefaultValue(DefaultValueCalculator dvc, DynamicProperty dp) {
		// Resolves a default with no model or entity, so any calculator built inside gets null for
		// both.
		return getFieldDefaultValue2(null, null, dvc, dp);
	}

	static Object getFieldDefaultValue2(IDataModel model, DynamicObject dataEntity, DefaultValueCalculator dvc, DynamicProperty dp) {
		// A null property yields null, and a property that is not an IFieldHandle yields its plain
		// default value.
		if (dp == null){
			return null;
		}
		if (!(IFieldHandle.class.isInstance(dp))){
			return dp.getDefaultValue();
		}
		IFieldHandle fh = (IFieldHandle)dp;
		Object defvalue = fh.getDefValue();
		FieldDefValue defValue2 = fh.getDefValue2();
		// When no calculator is given, one is created with level 0 from the passed model and
		// entity.
		if (dvc == null){
			dvc = new DefaultValueCalculator(model, dataEntity, 0);
		}
		// Example: a field with getDefValue2 non-null and getDefValue equal to 5 takes the
		// getValue2 path, so 5 is never used.
		if(defValue2 != null){
			return dvc.getValue2(model, dataEntity, dp, defValue2);
		}
		if (defvalue != null){
			return dvc.getValue(dp, defvalue);
		}
		return dp.getDefaultValue();
	}
	
	/**
	 * 获取基础资料单据属性的显示值
	 * @param baseObj
	 */
	default Object getBasePropDisplayValue(Object baseObj){
		// Returns an empty string rather than null unless overridden.
		return "";
	}
	
	default boolean isAnalysisField() {
		return true;
	}

	/**
	 * Bitmask of FeatureOption values; the default 0 turns every is* check below false.
	 */
	default int getFeatures() {
		return 0;
	}

	/**
	 * The default discards the value, so flags set here are lost unless an implementation keeps
	 * them.
	 */
	default void setFeatures(int f)
	{

	}

	default boolean isF7BatchFill()
	{
		// Tests one bit: if F7BatchFill's value is 1 and features are 3, 3 & 1 is non-zero and the
		// result is true.
		return (getFeatures() & FeatureOption.F7BatchFill.getValue()) != 0;
	}

	default boolean isCopyable()
	{
		return (getFeatures() & FeatureOption.Copyable.getValue()) != 0;
	}

	default boolean isMultiFillable()
	{
		return (getFeatures() & FeatureOption.MultiFillable.getValue()) != 0;
	}

	default boolean isImportable()
	{
		return (getFeatures() & FeatureOption.Importable.getValue()) != 0;
	}
	
	default boolean isExportable() {
		return (getFeatures() & FeatureOption.Exportable.getValue()) !=0;
	}

	default boolean isSeriesNewTote() {
		return (getFeatures() & FeatureOption.SeriesNewTote.getValue()) != 0;
	}

	default boolean isBulkEditable() {
		return (getFeatures() & FeatureOption.BulkEditable.getValue()) != 0;
	}

	default boolean isConvertTote() {
		return (getFeatures() & FeatureOption.ConvertTote.getValue()) != 0;
	}

	default boolean isAllowvoucher() {
		return (getFeatures() & FeatureOption.Allowvoucher.getValue()) != 0;
	}
	
	/**
	 * No-op by default; implementations that track group control override it.
	 */
	default void setGroupControl(boolean groupControl) {
	}

	/**
	 * 设置是否支持轻分析
	 * @param authority
	 */
	default void setSupportQingAnalysis(boolean authority) {
	}

	/**
	 * 是否支持轻分析，默认支持
	 */
	default boolean isSupportQingAnalysis() {return true;}

}
