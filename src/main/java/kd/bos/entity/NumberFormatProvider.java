/*
 * Builds the formatting data for a grid of rows: decimal precision and currency sign per column,
 * unit and currency precision keyed by base-data number or by row index, and time-zone text for
 * date fields. A constructor stores the fields, the row collection and an optional header object,
 * then walks every FmtField. Each field is either recorded per row, handled as a date, or given a
 * column type and a control field in setDecimalFormat. setFmtInfo then resolves each control field
 * into a number-to-format map in fieldFmtInfo. getFormatPrecision later combines fmtFields,
 * fieldControlPropMap, fieldFmtInfo, decimalFieldMap and curEntryControlFields into a
 * NumberPrecision for one cell, so it relies on construction having filled them.
 */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.FmtBaseDataPropField;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.INumberPrecision;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TimeService;
import kd.bos.service.TransType;
import kd.bos.utils.ExRateConfigUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class NumberFormatProvider {

	public final static String COLFMTKEY = "colfmt";
	public final static String UNITFMTKEY = "unitfmt";
	public final static String CURRENCYFMTKEY = "currencyfmt";
	public final static String TIMEZONEFMTKEY = "timezonefmt";
	public final static String DECIMALFIELDSKEY = "decimalfields";
	public final static String COMBOFIELDSKEY = "combofields";
    private final static Log log = LogFactory.getLog(NumberFormatProvider.class);

	// 数字格式化
	// 数据类型
	public final static String NUMTYPE = "nt";
	// 精度
	public final static String PRECISION = "pc";
	// 小数位数
	public final static String SCALE = "sc";
	// 控制字段名label
	public final static String SCALEFIELD = "sf";

	/**
	 * PRICE and AMOUNT are stored under NUMTYPE and later tell formatByFmtInfo whether to read
	 * "pp" or "ap". NUMBER is the base-data property whose value keys the per-currency and
	 * per-unit maps.
	 */
	private final static String PRICE = "price",
			AMOUNT = "amount",
			NUMBER = "number";
	/**
	 * Fields to format; the constructors iterate them once, and getFormatPrecision searches them
	 * by property name.
	 */
	List<FmtField> fmtFields;

	/**
	 * Rows being formatted. Its dynamic object type is the first level searched for control
	 * fields, and its parent (or its first row's parent) supplies entry-level and header-level
	 * values.
	 */
	DynamicObjectCollection dataEntitys;

	/**
	 * Header object; may be null, in which case getRootData derives the root from the parent of
	 * dataEntitys.
	 */
	DynamicObject dataEntity;

    public List<FmtField> getFmtFields() {
        return fmtFields;
    }

    public void setFmtFields(List<FmtField> fmtFields) {
        this.fmtFields = fmtFields;
    }

    /**
     * Key of the first row in rowFmtInfo and rowAllFmtInfo; with 20 and three rows the keys are
     * 20, 21 and 22.
     */
    int rowStartIndex = 0;
    
    /**
     * When true, unit control fields are held in unitFields and resolved per material through
     * materielMapping; when false, they go through getFmt like currencies.
     */
    private boolean isApplyMaterialPrecision;

	// 需要判断精度的控制字段
	Map<String, IDataEntityProperty> curEntryControlFields = new HashMap<String, IDataEntityProperty>();

	//币别格式化
	Map<String, Map<String, Object>> colfmt = new HashMap<String, Map<String, Object>>();

	public Map<String, Map<String, Object>> getColfmt() {
		return colfmt;
	}

	Map<String, Object> currencyfmt = new HashMap<String, Object>();

	public Map<String, Object> getCurrencyfmt() {
		return currencyfmt;
	}

	//时区格式化
	Map<String, Object> timeZoneFmt = new HashMap<String, Object>();
	public Map<String, Object> getTimeZoneFmt() {
        return timeZoneFmt;
    }

	// 单位格式化
	Map<String, Object> unitfmt = new HashMap<String, Object>();
	public Map<String, Object> getUnitfmt() {
		return unitfmt;
	}

	// 单位格式化(按行显示)
	Map<Integer, Map<String, Object>> rowFmtInfo = new HashMap<Integer, Map<String, Object>>();
	
	/**
	 * Row index, then format type ("unitfmt" or "currencyfmt"), then field or currency key, then
	 * the format map; only addRowFmtInfo writes it.
	 */
	Map<Integer, Map<String, Map<String, Object>>> rowAllFmtInfo = new HashMap<Integer, Map<String, Map<String, Object>>>();

	public Map<Integer, Map<String, Object>> getRowFmtInfo() { return rowFmtInfo; }

	public Map<Integer, Map<String, Map<String, Object>>> getRowAllFmtInfo(){ return rowAllFmtInfo; }

	//数量，金投格式化
	Map<String, Map<String, Object>> decimalFieldMap = new HashMap<String, Map<String, Object>>();
	/**
	 * Field name to column type, keyed by nt, pc, sc and sf. nt is "qty", "price" or "amount" for
	 * controlled fields, "price" or "amount" for the fixed main currency, and "D" for other
	 * decimals.
	 */
	public Map<String, Map<String, Object>> getDecimalFieldMap() {
		return decimalFieldMap;
	}

	/**
	 * 在同步调用NumberFormatProvider的方法时，传入的formatObject非常有用
	 */
	private FormatObject formatObject = null;
	
	//金额、单价精度，控制字段
	Map<String, String> fieldControlPropMap = new HashMap<String, String>();
	/**
	 * Decimal field name to its control-field key, lowercased with the en_US locale;
	 * getFormatPrecision uses the value to find the fieldFmtInfo entry and the control property.
	 */
	public Map<String, String> getFieldControlPropMap() {
		return fieldControlPropMap;
	}

	/**
	 * Keyed by a control-field key or by a fixed-currency field's name. Each value maps a
	 * base-data number, a control property name or "_MainCurrency_" to that format map.
	 */
	Map<String, Map<String, Map<String, Object>>> fieldFmtInfo = new HashMap<String, Map<String, Map<String, Object>>>();
	public Map<String, Map<String, Map<String, Object>>> getFieldFmtInfo() {
		return fieldFmtInfo;
	}
	
	/**
	 * 入参是dataEntitys：用于取行级的格式化信息
	 */
	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys) {
		// Passes a null header, so header-level control values come from getRootData walking up
		// from the rows.
		this(fmtFields, dataEntitys, null);
	}

	/**
	 * 入参为dataEntitys、dataEntity。dataEntity中存放着表头的数据，从dataEntity中取表头的格式化信息。（适用于bill类型）
	 */
	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity) {
		// Row indexes start at 0 for this overload.
		this(fmtFields, dataEntitys, dataEntity, 0);
	}

	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity,
			int rowStartIndex) {
		// The material-precision switch comes from FmtInfoUtils.applyMaterialPrecision().
		this(fmtFields, dataEntitys, dataEntity, rowStartIndex, FmtInfoUtils.applyMaterialPrecision());
	}

	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity,
							int rowStartIndex, boolean isApplyMaterialPrecision) {
		this.fmtFields = fmtFields;
		this.dataEntitys = dataEntitys;
		this.dataEntity = dataEntity;
		this.rowStartIndex = rowStartIndex;
		this.isApplyMaterialPrecision = isApplyMaterialPrecision;
		// init() always replaces formatObject with one for the current user.
		this.init();
	}

	public NumberFormatProvider(NumberFormatInitParam initParam) {
		this.fmtFields = initParam.getFmtFields();
		this.dataEntitys = initParam.getDataEntitys();
		this.dataEntity = initParam.getDataEntity();
		this.rowStartIndex = initParam.getRowStartIndex();
		this.isApplyMaterialPrecision = initParam.isApplyMaterialPrecision();
		this.formatObject = initParam.getFormatObject();

		// init(false) keeps the FormatObject from initParam and only fetches a new one when that
		// is null.
		this.init(false);
	}

	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys,
			DynamicObject dataEntity, FormatObject formatObject, boolean isApplyMaterialPrecision) {
		this.fmtFields = fmtFields;
		this.dataEntitys = dataEntitys;
		this.dataEntity = dataEntity;
		this.rowStartIndex = 0;
		this.isApplyMaterialPrecision = isApplyMaterialPrecision;
		// Every field here goes to the date/time branch or the decimal branch;
		// FmtBaseDataPropField gets no row-level handling in this overload.
		for (FmtField field : fmtFields) {

			IDataEntityProperty fieldProp = field.getFieldProp();

			if (fieldProp instanceof DateTimeProp) {
				setDateTimeFormat(dataEntity, field);
			} else {
				// 数字精度格式化
				setDecimalFormat(field);
			}
		}
		this.setFmtInfo();
		// formatObject is stored as passed, with none of the FormatFactory lookup that init
		// performs.
		this.formatObject = formatObject;
	}

	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity,
			FormatObject formatObject) {
		this.fmtFields = fmtFields;
		this.dataEntitys = dataEntitys;
		this.dataEntity = dataEntity;
		this.rowStartIndex = 0;
		// Unlike the overload above, the material switch is read from FmtInfoUtils instead of
		// being passed in.
		this.isApplyMaterialPrecision = FmtInfoUtils.applyMaterialPrecision();
		for (FmtField field : fmtFields) {

			if(field instanceof FmtBaseDataPropField){
				// Base-data row fields only fill the per-row maps and skip the decimal and date
				// handling below.
				obtainRowFmtInfo((FmtBaseDataPropField)field);
				continue;
			}

			IDataEntityProperty fieldProp = field.getFieldProp();

			if (fieldProp instanceof DateTimeProp) {
				setDateTimeFormat(dataEntity, field);
			} else {
				// 数字精度格式化
				setDecimalFormat(field);
			}
		}

		this.setFmtInfo();

		// Assigned after setFmtInfo, which does not read formatObject.
		this.formatObject = formatObject;
	}

	/**
	 * Column type for a field that has a control field. Price and amount take the scale from the
	 * main currency's "pp" or "ap" entry, other decimals become "qty" with the property's own
	 * scale. sf records the control key, so the column can later be tied to its control-field map.
	 */
	private void setFieldControlProp(String controlFieldKey, DecimalProp decimalProp) {
		Map<String, Object> colType = new HashMap<String, Object>();
		if (decimalProp instanceof AmountProp) {
			Map<String, Object> mainCurrencyFmt = FmtInfoUtils.getMainCurrencyFmt();
			if (decimalProp instanceof PriceProp) { // 单价
				colType.put(NUMTYPE, PRICE);
				colType.put(SCALE, mainCurrencyFmt.get("pp"));
			} else { // 金额
				colType.put(NUMTYPE, AMOUNT);
				colType.put(SCALE, mainCurrencyFmt.get("ap"));
			}
		} else { // 数量
			colType.put(NUMTYPE, "qty");
			colType.put(SCALE, decimalProp.getScale());
		}
		colType.put(SCALEFIELD, controlFieldKey );
		colType.put(PRECISION, decimalProp.getPrecision());
		this.decimalFieldMap.put(decimalProp.getName(), colType);
	}

	/**
	 * Chooses between three cases: a named control field, an amount or price with no control field
	 * (fixed main currency), and a plain decimal with a fixed scale.
	 */
	private void setDecimalFormat(FmtField field) {
		IDataEntityProperty decimalProp = field.getFieldProp();

		String controlFieldName = field.getControlFieldName();
		if (StringUtils.isNotBlank(controlFieldName)) {

			// 判断控制字段是属于分录还是单据头
			IDataEntityProperty prop = null;

			// dataEntitys must be non-null here. The control field is searched on the rows' own
			// type, then on its parent, then on its grandparent, taking the first match.
			IDataEntityType parentType = dataEntitys.getDynamicObjectType();

			// 优先取本级的控制字段，本级取不到的再往上层取
			prop = parentType.getProperties().get(controlFieldName);
			if (prop == null) { // 本级未取到再往上一级取
				parentType = parentType.getParent();
				if(parentType != null){
					prop = parentType.getProperties().get(controlFieldName);
				}
			}
			if (prop == null) { // 未取到再往上一级取
				if(parentType!=null){
					parentType = parentType.getParent();
					if(parentType != null){
						prop = parentType.getProperties().get(controlFieldName);
					}
				}
			}

			if (prop != null) {
				// 存在map，为后续处理该值取值做一个映射关系
				String controlFieldKey = StringUtils.isEmpty(field.getControlFieldKey()) ? controlFieldName : field.getControlFieldKey().replace('.', '_');
				this.curEntryControlFields.put(controlFieldKey, prop);
				this.fieldControlPropMap.put(field.getFieldName(), controlFieldKey.toLowerCase(Lang.en_US.getLocale()));
				// The field property is cast to DecimalProp, so any field given a control field
				// must be one.
				this.setFieldControlProp(controlFieldKey, (DecimalProp)decimalProp);
			}

		} else if (decimalProp instanceof AmountProp || decimalProp instanceof PriceProp) {
			// 如果是固定币别
			Map<String, Object> mainCurrencyFmt = FmtInfoUtils.getMainCurrencyFmt();
			// The main-currency map is stored under "_MainCurrency_" both in colfmt and as the
			// field's only fieldFmtInfo entry. formatByFmtInfo then finds it as the first value
			// when no number key is given.
			this.colfmt.put("_MainCurrency_", mainCurrencyFmt);
			Map<String, Map<String, Object>> mainFmt = new HashMap<String, Map<String, Object>>();
			mainFmt.put("_MainCurrency_", mainCurrencyFmt);
			this.fieldFmtInfo.put(decimalProp.getName(), mainFmt);
			Map<String, Object> colType = new HashMap<String, Object>();
			if (decimalProp instanceof PriceProp) {
				// 单价
				colType.put(NUMTYPE, PRICE);
			} else {
				// 金额
				colType.put(NUMTYPE, AMOUNT);
			}
			colType.put(SCALEFIELD, "_MainCurrency_");
			this.decimalFieldMap.put(decimalProp.getName(), colType);
		} else if(decimalProp instanceof DecimalProp){
			// 数量
			DecimalProp newDecimalProp = (DecimalProp)decimalProp;
			Map<String, Object> colType = new HashMap<String, Object>();
			// "D" columns get no fieldFmtInfo entry, so getFormatPrecision takes their precision
			// from "sc". A field scale of -1 means use the property scale: property scale 4 with
			// field scale 2 yields 2, and with -1 yields 4.
			colType.put(NUMTYPE, "D");
			colType.put(PRECISION, newDecimalProp.getPrecision());
			colType.put(SCALE, field.getScale()==-1?newDecimalProp.getScale():field.getScale());
			this.decimalFieldMap.put(decimalProp.getName(), colType);
		}

	}
	
	/**
	 * 叶子分录场景， 获取物料。
	 *
	 */
	private void getMaterielData(UnitProp unitProp,  DynamicObject dataRowEntity, List<DynamicObject> materialObjs) {
		// Collects the material of one row for batch mapping. Rows without a unit value contribute
		// nothing. The material is read from the row's own property, or else through
		// getControlFieldObj up the hierarchy.
		DynamicObject unitObj = (DynamicObject) unitProp.getValueFast(dataRowEntity);
		if (unitObj == null) {
			return;
		}
		
		String materialKey = unitProp.getMaterielField();
		IDataEntityProperty materialProp = null;
		DynamicObject materialObj = null;

		if (StringUtils.isNotBlank(materialKey)) {
			IDataEntityType parentType = dataRowEntity.getDynamicObjectType();
			materialProp = (IDataEntityProperty) parentType.getProperties().get(materialKey);

			if (materialProp != null) {
				materialObj = (DynamicObject) materialProp.getValue(dataRowEntity);
			} else {
				materialObj = getControlFieldObj(materialKey, dataRowEntity);
			}
		}
		//叶子分录场景， 获取物料。
		if (materialObj != null) {
			materialObjs.add(materialObj);
		}
	}

	/***
	 * 
	 * 叶子分录场景
	 *
	 */
	private void setUnitPrecisionFmt(UnitProp unitProp, int rowindex, DynamicObject dataRowEntity,
			Map<String, Object> precisionFmt, BiFunction<DynamicObject, DynamicObject, Map<String, Object>> mapper,
			Map<String, Map<String, Object>> fmt, Map<String, Map<String, Integer>> mapping) {
		// With a material field, the unit format depends on the material, so it is stored per row
		// index in both rowFmtInfo and rowAllFmtInfo. Without one, the format depends only on the
		// unit and is shared by unit number.
		DynamicObject unitObj = (DynamicObject) unitProp.getValueFast(dataRowEntity);
		if (unitObj == null) {
			return;
		}

		String materialKey = unitProp.getMaterielField();
		IDataEntityProperty materialProp = null;
		DynamicObject materialObj = null;

		if (StringUtils.isNotBlank(materialKey)) {

			IDataEntityType parentType = dataRowEntity.getDynamicObjectType();
			materialProp = (IDataEntityProperty) parentType.getProperties().get(materialKey);

			if (materialProp != null) {
				materialObj = (DynamicObject) materialProp.getValue(dataRowEntity);
			} else {
				materialObj = getControlFieldObj(materialKey, dataRowEntity);
			}
			Map<String, Object> unitFmt = FmtInfoUtils.getUnitFmt(unitProp, unitObj, materialObj, mapping);
			addRowFmtInfo(rowindex, unitProp.getName(), "unitfmt", unitFmt, true);
		} else {
			// 如果没有控制精度字段
			String number = unitObj.getString(NUMBER);
			// Each distinct unit number is computed once; later rows with the same unit reuse the
			// first entry.
			if (!fmt.containsKey(number)) {
				Map<String, Object> unitFmt = FmtInfoUtils.getUnitFmt(unitProp, unitObj, materialObj, mapping);
				fmt.put(number, unitFmt);
				precisionFmt.put(number, unitFmt);
			}
		}
	}

	/**
	 * Reads the row's base-data value and adds its format under its number to both the field's map
	 * and the shared precisionFmt map. The first row seen with a given number fixes that entry.
	 */
	private void setPrecisionFmt(IDataEntityProperty property,
			DynamicObject dataRowEntity, Map<String, Object> precisionFmt,
			Function<DynamicObject, Map<String, Object>> mapper,
			Map<String, Map<String, Object>> fmt) {

		DynamicObject currencySym = (DynamicObject) property.getValueFast(dataRowEntity);
		if (currencySym != null) {
			String number = currencySym.getString(NUMBER);
			if (!fmt.containsKey(number)) {
				Map<String, Object> currencyFmt = mapper.apply(currencySym);
				fmt.put(number, currencyFmt);
				precisionFmt.put(number, currencyFmt);
			}
		}
	}

	/**
	 *  按控制字段取精度映射：与明细同级时逐行取，否则从父级分录或根对象取
	 */
	private Map<String, Map<String, Object>> getFmt(IDataEntityProperty property, Map<String, Object> precisionFmt,
			Function<DynamicObject, Map<String, Object>> mapper) {
		// A control field on the rows' own level (and not on a bill header type) is read row by
		// row and keyed by number. Otherwise one value is read from the parent entry object or the
		// root, and keyed by the property name. That name is what getFormatPrecision uses as
		// numberKey for such fields.
		Map<String, Map<String, Object>> fmt = new HashMap<>();

		IDataEntityType parentType = property.getParent();
		// 单据头的控制字段不会从明细中取
		if (parentType.getName().equals(dataEntitys.getDynamicObjectType().getName())
				&& (!(parentType instanceof BillEntityType))) {

			for (DynamicObject dataRowEntity : dataEntitys) {
				setPrecisionFmt(property, dataRowEntity, precisionFmt, mapper, fmt);
			}
		} else {
			DynamicObject controlData = null;

			if (parentType instanceof EntryType) {
				// The parent of the first row stands for the parent entry of all rows; an empty
				// collection yields no entry here and an empty map.
				controlData = dataEntitys.isEmpty() ? null : (DynamicObject) ((DynamicObject) dataEntitys.get(0)).getParent();
			} else {
				controlData = getRootData();
			}

			if (controlData != null) {
				DynamicObject currencySym = (DynamicObject) property.getValueFast(controlData);
				if (currencySym != null) {
					Map<String, Object> nmp = mapper.apply(currencySym);
					colfmt.put(property.getName(), nmp);
					fmt.put(property.getName(), nmp);
				}
			}
		}
		return fmt;
	}

	/**
	 * Returns the header if one was given. Otherwise it takes the collection's parent: an entry
	 * row resolves to its own parent, a main entity is used directly, and any other type gives
	 * null.
	 */
	private DynamicObject getRootData() {
		DynamicObject data = dataEntity;

		if (dataEntity == null && dataEntitys != null) {
			DynamicObject obj = (DynamicObject) dataEntitys.getParent();
			if (obj == null)
				return null;

			if (obj.getDynamicObjectType() instanceof EntryType) {
				data = (DynamicObject) obj.getParent();
			} else if (obj.getDynamicObjectType() instanceof MainEntityType) {
				data = obj;
			} else {
				data = null;
			}
		}
		return data;
	}

	/**
	 * 
	 * 物料维度，根据单位组织获取控制精度。
	 *
	 */
	private void initMaterielMapping(List<UnitProp> unitPropList, Map mapping) {

		// Gathers materials from every unit field first, so FmtInfoUtils can build the whole
		// mapping in one call instead of once per row.
		List<DynamicObject> materielObjs = new ArrayList<DynamicObject>();

		for (UnitProp unitProp : unitPropList) {

			IDataEntityType parentType = unitProp.getParent();

			// 明细分录, unitfmt
			if ((parentType.getName().equals(dataEntitys.getDynamicObjectType().getName()))
					&& (dataEntity == null || !(parentType instanceof BillEntityType))) {

				for (DynamicObject dataRowEntity : dataEntitys) {
					getMaterielData(unitProp, dataRowEntity, materielObjs);
				}
			}
			// 单据头
			else {
				String materialKey = unitProp.getMaterielField(); // 从单据头拿控制字段
				DynamicObject data = null;

				// 控制精度字段在父级分录上
				if (parentType instanceof EntryType) {
					// As in getFmt, the first row's parent stands for the shared parent entry.
					data = dataEntitys.isEmpty() ? null : (DynamicObject) ((DynamicObject) dataEntitys.get(0)).getParent();
				} else {
					data = dataEntity; // 根对象
				}
				DynamicObject materailData = null;
				if (StringUtils.isNotBlank(materialKey)) {
					materailData = getControlFieldObj(materialKey, data);
					if (materailData != null) {
						materielObjs.add(materailData);
					}
				}
			}
		}
		// The mapping is added into the caller's map, so materielMapping holds the result for the
		// obtainUnitFmt calls that follow.
		mapping.putAll(FmtInfoUtils.getMultiUnitPrecisionMapping(materielObjs));
	}

	/**
	 *  叶子分录取单位精度。
	 *
	 */
	private Map<String, Map<String, Object>> obtainUnitFmt(UnitProp unitProp, Map<String, Object> precisionFmt,
			Map<Integer, Map<String, Object>> rowFmt,
			BiFunction<DynamicObject, DynamicObject, Map<String, Object>> mapper, Map<String, Map<String, Integer>> mapping) {
		// Rows at the unit's own level are resolved per row through setUnitPrecisionFmt. Otherwise
		// a single unit value is read from the parent entry or header, keyed by the unit property
		// name, and also stored in colfmt.
		Map<String, Map<String, Object>> fmt = new HashMap<>();

		IDataEntityType parentType = unitProp.getParent();

		// 明细分录, unitfmt
		if ((parentType.getName().equals(dataEntitys.getDynamicObjectType().getName()))
				&& (dataEntity == null || !(parentType instanceof BillEntityType))) {
			int rowindex = rowStartIndex;
			for (DynamicObject dataRowEntity : dataEntitys) {
				// The index advances for every row, including rows with no unit, so keys stay
				// aligned with row positions offset by rowStartIndex.
				setUnitPrecisionFmt(unitProp, rowindex++, dataRowEntity, precisionFmt, mapper, fmt, mapping);
			}
		}
		// 单据头
		else {
			String materialKey = unitProp.getMaterielField(); // 从单据头拿控制字段
			DynamicObject data = null;

			// 控制精度字段在父级分录上
			if (parentType instanceof EntryType) {
				data = dataEntitys.isEmpty() ? null : (DynamicObject) ((DynamicObject) dataEntitys.get(0)).getParent();
			} else {
				data = dataEntity; // 根对象
			}
			DynamicObject materailData = null;
			if (StringUtils.isNotBlank(materialKey)) {

				materailData = getControlFieldObj(materialKey, data);
			}
			// With no parent entry or header object, nothing is added and the map stays empty.
			if (data != null) {
				DynamicObject unitData = (DynamicObject) unitProp.getValueFast(data);
				if (unitData != null) {
					Map<String, Object> nmp = FmtInfoUtils.getUnitFmt(unitProp, unitData, materailData, mapping);
					colfmt.put(unitProp.getName(), nmp);
					fmt.put(unitProp.getName(), nmp);
				}
			}
		}
		return fmt;
	}

	/**
	 * Looks for the field on the object's type, then on the parent type, then on the grandparent
	 * type. Each level reads from a different object: the object itself, the object's parent, and
	 * for the grandparent level the header field dataEntity. Null is returned when the object is
	 * null or no level has the field.
	 */
	private DynamicObject getControlFieldObj(String fieldName, DynamicObject object) {
		if(object == null){
			return null;
		}
		// 判断控制字段是单据头上还是分录上或第二层分录上
		IDataEntityType parentType = object.getDynamicObjectType();
		IDataEntityProperty prop = null;

		prop = parentType.getProperties().get(fieldName);

		if (prop != null) {
			return (DynamicObject) prop.getValueFast(object);
		} else {
			if (prop == null) {
				parentType = parentType.getParent();
				if (parentType != null) {
					prop = parentType.getProperties().get(fieldName);
				}
			}
			if (prop != null) {
				return object.getParent() != null ? (DynamicObject)prop.getValueFast(object.getParent()) : null;
			} else {
				if (prop == null) {
					// 未取到再往上一级取
					if (parentType != null) {
						parentType = parentType.getParent();
						if (parentType != null) {
							prop = parentType.getProperties().get(fieldName);
						}
					}
				}
				if (prop != null) {
					return dataEntity != null ? (DynamicObject) prop.getValueFast(dataEntity) : null;
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * 
	 * 控制属性已经从单据头，或者明细行取到，作精度映射。
	 *
	 */
	private void setFmtInfo() {
		// Runs after setDecimalFormat has filled curEntryControlFields. It turns each control
		// field into the fieldFmtInfo entry that getFormatPrecision later reads by control key.
		Set<Map.Entry<String, IDataEntityProperty>> entrySet = this.curEntryControlFields.entrySet();
		Iterator<Entry<String, IDataEntityProperty>> iterator = entrySet.iterator();
		
        while(iterator.hasNext()){
			Entry<String, IDataEntityProperty> entrey = iterator.next();
			String fieldName = entrey.getKey();
			IDataEntityProperty property = entrey.getValue();
			
            // 回填
            if(property instanceof UnitProp) {
                if (isApplyMaterialPrecision) {
                    unitFields.put(fieldName, (UnitProp) property);
                }
                else{
                    // Unit formats found here are also added to the shared unitfmt map through
                    // setPrecisionFmt.
                    fieldFmtInfo.put(fieldName, this.getFmt(property, unitfmt, FmtInfoUtils::getUnitFmt));
                }
            }

            else { // 币别
                // Every control field that is not a unit is handled as a currency and collected
                // into currencyfmt.
                fieldFmtInfo.put(fieldName, this.getFmt(property, currencyfmt, FmtInfoUtils::getCurrencyFmt));
            }
		}
        
        //上述是控制字段(非叶子分录)进行单据维度的精度映射
        //下面在叶子分录时进行物料*组织的单位精度映射。
	    if(isApplyMaterialPrecision){
            // The material mapping must be complete before obtainUnitFmt runs, because each unit
            // format call reads it.
            initMaterielMapping(Arrays.asList(unitFields.values().toArray(new UnitProp[0])), materielMapping);	
            for(Map.Entry<String, UnitProp> entry: unitFields.entrySet()){
                fieldFmtInfo.put(entry.getKey(), obtainUnitFmt(entry.getValue(), unitfmt, rowFmtInfo,
                        FmtInfoUtils::getUnitFmt, materielMapping));
            }
	    }
	}
	
	//控制精度字段精度映射缓存
	private Map<String, UnitProp> unitFields = new HashMap<String, UnitProp>();
	
	/**
	 * Mapping filled once by initMaterielMapping and handed to every FmtInfoUtils.getUnitFmt call
	 * for material-dependent units.
	 */
	private Map<String, Map<String, Integer>> materielMapping = new HashMap<String, Map<String, Integer>>();

	/**
	 * bill类型调用
	 * 
	 */
	private void init() {
		// Bill-style construction always refreshes the FormatObject.
		this.init(true);
	}
	
	private void init(boolean forceRefreshFmtObj) {

		for (FmtField field : this.fmtFields) {

			if(field instanceof FmtBaseDataPropField){
				// Base-data fields with row formats are recorded per row and skip the date and
				// decimal handling.
				obtainRowFmtInfo((FmtBaseDataPropField)field);
				continue;
			}

			IDataEntityProperty fieldProp = field.getFieldProp();
			if (fieldProp instanceof DateTimeProp) {
				setDateTimeFormat(dataEntity, field);
			} else {
				// 数字精度格式化
				setDecimalFormat(field);
			}
		}
		this.setFmtInfo();

		if (forceRefreshFmtObj || formatObject == null) {
			// The FormatObject is fetched for the current request's user.
			formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
		}
	}
	

	/**
	 * Date fields always use the user's zone, and the 0 org ID is ignored. Date-time fields with
	 * no control field use the main org of the nearest main-entity ancestor of the header, with 0
	 * when none is found. A control field on the row level fills timeZoneFmt per org number. A
	 * control field on the parent or grandparent level gives one colfmt entry.
	 */
	private void setDateTimeFormat(DynamicObject dataEntity, FmtField field) {

		if (field.getFieldProp() instanceof DateProp) {
			this.colfmt.put(field.getFieldName(), getTimeZoneInfo(field.getFieldProp(), 0L));
			return;
		}

		String controlFieldName = field.getControlFieldName();
		if (StringUtils.isBlank(controlFieldName)) {

			// 如果控制字段为空，则去取单据头上的主组织
			IDataEntityType entityType = null;
			long orgId = 0L;

			// Walks the header's parent chain until a MainEntityType is reached; a chain that ends
			// without one leaves dataEntity null and orgId 0. Only the local parameter moves, the
			// field keeps its value.
			while (!(dataEntity == null || (entityType = dataEntity.getDynamicObjectType()) instanceof MainEntityType)) {
				dataEntity = (DynamicObject) dataEntity.getParent();
			}
			if (dataEntity != null) {
				controlFieldName = ((MainEntityType) entityType).getMainOrg();
				if (StringUtils.isNotBlank(controlFieldName)) {
					DynamicObject org = dataEntity.getDynamicObject(controlFieldName);
					if (org != null) {
						orgId = (Long) org.getPkValue();
					}
				}
			}
			this.colfmt.put(field.getFieldName(), getTimeZoneInfo(field.getFieldProp(), orgId));
		} else {

			// 判断控制字段是属于分录还是单据头
			IDataEntityProperty prop = null;

			IDataEntityType parentType = dataEntitys.getDynamicObjectType();

			// 优先取本级的控制字段
			prop = parentType.getProperties().get(controlFieldName);
			if (prop != null) {
				for (DynamicObject row : dataEntitys) {
					DynamicObject org = row.getDynamicObject(prop);
					if (org != null) {
						// The org is keyed by the number property of its own base-data type; the
						// first row per org number fixes the entry.
						String number = org.getString(((BasedataEntityType) org.getDynamicObjectType()).getNumberProperty());
						if (!this.timeZoneFmt.containsKey(number)) {
							this.timeZoneFmt.put(number, getTimeZoneInfo(field.getFieldProp(), (Long) org.getPkValue()));
						}
					}
				}
			}

			// 查询FormView中没有 dataEntitys
			DynamicObject parent = null;
			if (dataEntitys != null && dataEntitys.size() > 0) {
				// Rows with a parent supply the entry-level object; an empty or null collection
				// leaves parent null, so no colfmt entry is written at the upper levels.
				parent = (DynamicObject)((DynamicObject) dataEntitys.get(0)).getParent();
			}

			// 本级取不到再往上一级取
			if (prop == null) {
				parentType = parentType.getParent();
				if (parentType != null) {
					prop = parentType.getProperties().get(controlFieldName);
					if (prop != null && parent != null) {
						DynamicObject org = parent.getDynamicObject(prop);
						if (org != null) {
							this.colfmt.put(field.getFieldName(), getTimeZoneInfo(field.getFieldProp(), (Long) org.getPkValue()));
						}
					}
				}
			}
			// 再往上一级取
			if (prop == null) {
				if (parentType != null) {
					parentType = parentType.getParent();
					if (parentType != null) {
						prop = parentType.getProperties().get(controlFieldName);
						if (prop != null && parent != null) {
							// The grandparent level reads the org from the parent of the first
							// row's parent.
							parent = (DynamicObject)parent.getParent();
							DynamicObject org = parent.getDynamicObject(prop);
							if (org != null) {
								this.colfmt
										.put(field.getFieldName(), getTimeZoneInfo(field.getFieldProp(), (Long) org.getPkValue()));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * setDateTimeFormat only reaches here for DateTimeProp fields, so the casts below hold.
	 * "timezone" is added only for organisation time-zone conversion. "today" is the current time
	 * formatted with the field's date format in the chosen zone.
	 */
	private Map<String, Object> getTimeZoneInfo(IDataEntityProperty fieldProp, Long orgId) {

		InteTimeZone zone;
		if (fieldProp instanceof DateProp) {
			Long userId = Long.parseLong(RequestContext.get().getUserId());
			zone = InteTimeZone.getUserTimeZone(userId);
		}else {
			zone =((DateTimeProp) fieldProp).getTimeZone(orgId);	
		}
		Map<String, Object> colTimeZone = new HashMap<String, Object>();
		if (TransType.get(((DateTimeProp) fieldProp).getTimeZoneTransType()) == TransType.ORGTIMEZONE) {
			colTimeZone.put("timezone", zone.getTimeZoneDesc());
		}
		colTimeZone.put("today", zone.format(new TimeService().now(), ((DateTimeProp) fieldProp).getDateFormat()));
		return colTimeZone;
	}

	/**
	 * Empty fmtInfo sets precision -1. A blank numberKey takes the first map, as with
	 * "_MainCurrency_" or a single header-level entry. A key absent from fmtInfo leaves
	 * numberPrecision untouched. "qty" reads "ps", amount and price read "ap" or "pp" plus the
	 * sign in "cs", and any other type, such as "D", ends with -1.
	 */
	private void formatByFmtInfo(Map<String, Map<String, Object>> fmtInfo, String numType,
			String numberKey, NumberPrecision numberPrecision) {

		int precision = -1;
		// 空错误校验。
		if (!fmtInfo.values().iterator().hasNext()) {
			numberPrecision.setPrecision(precision);
			return;
		}

		Map<String, Object> preciseMap;
		if (StringUtils.isBlank(numberKey)) {
			preciseMap = fmtInfo.values().iterator().next();
		} else {
			preciseMap = fmtInfo.get(numberKey);
		}

		if (preciseMap == null) {//当前单据体行没有币别或者是单位，不需要再进行精度格式化
			return;
		}

		if ("qty".equals(numType)) {
			precision = Integer.parseInt(preciseMap.get("ps").toString());
		} else if (AMOUNT.equals(numType) || PRICE.equals(numType)) {

			if (AMOUNT.equals(numType)) {
				precision = Integer.parseInt(preciseMap.get("ap").toString());
			} else {
				precision = Integer.parseInt(preciseMap.get("pp").toString());
			}

			numberPrecision.setSign(preciseMap.get("cs").toString());
			// The sign is stored but hidden by default.
			numberPrecision.setShowSign(false); // 默认不显示币别符号
		}            

		numberPrecision.setPrecision(precision);
	}

	/**
	 *  表格取精度
	 *
	 */
	public NumberPrecision getFormatPrecision(String scaleFieldKey, DynamicObject rowData) {
		// Uses the row itself as the object to read control values from.
		return getFormatPrecision(scaleFieldKey, rowData, null);
	}

	/**
	 *  表格取精度
	 *
	 */
	public NumberPrecision getFormatPrecision(final String scaleFieldName, DynamicObject rowData,
			DynamicObject fmtRowData) {

		// 立即数的情况
		if (fmtRowData == null) {
			// With no separate formatting row, control values are read from rowData.
			fmtRowData = rowData;
		}

		// Drops any prefix up to the last dot: "entry.qty" becomes "qty", and a name with no dot
		// stays whole because lastIndexOf gives -1 and then 0.
		String scaleFieldKey = scaleFieldName.substring(Math.max(0, scaleFieldName.lastIndexOf('.') + 1));

		IDataEntityProperty scaleFieldProp = null;
		if (fmtFields != null) {
			for (FmtField field : this.fmtFields) {
				if (Objects.nonNull(field.getFieldProp()) && field.getFieldProp().getName().equals(scaleFieldKey)) {
					scaleFieldProp = field.getFieldProp();
					break;
				}
			}

		}
		NumberPrecision numberPrecision =null;
		// Fields that implement INumberPrecision create their own NumberPrecision subtype; others
		// use the generic one. Both receive this.formatObject.
		if(scaleFieldProp instanceof INumberPrecision){
			//创建 对应类型的NumberPrecision
			numberPrecision = ((INumberPrecision) scaleFieldProp).create(this.formatObject);
		}else{
			//如果列表字段有控制精度字段，那么初始化的时候就进行了控制精度字段代表的单位/币别精度映射
			numberPrecision = new NumberPrecision(this.formatObject);
		}

		String controlFieldName = fieldControlPropMap.get(scaleFieldKey);

		Map<String, Map<String, Object>> fmtInfo = null;
		// 如果没有控制精度字段，按自身字段取精度映射
		if (StringUtils.isBlank(controlFieldName)) {
			fmtInfo = fieldFmtInfo.get(scaleFieldKey);
		}
		// 否则， 按控制字段取精度映射
		else {
			fmtInfo = fieldFmtInfo.get(controlFieldName);
		}
		
		// Precision comes from a control-field or fixed-currency map when one exists; otherwise
		// from the column's fixed "sc" scale further down.
		if (fmtInfo != null && fmtInfo.size() > 0) {
			String numberKey = null;
			if (rowData != null && StringUtils.isNotBlank(controlFieldName)) {
				IDataEntityProperty property = curEntryControlFields.get(controlFieldName);
				boolean isEqualControl = property.getParent().getName()
						.equals(rowData.getDynamicObjectType().getName());
				// 如果是非单据的单据头上的精度标准缓存项， 则从控制字段取-
                if (dataEntity != null && property.getParent() instanceof BillEntityType || !isEqualControl) {
                    numberKey = property.getName();
                } else {
                    // 注意：这里rowData是控制对象的直接父对象
                    DynamicObject curDynamicObject = (DynamicObject) property
                            .getValueFast(isEqualControl ? rowData : fmtRowData);

                    // With no control value on the row, the raw value is returned with the field's
                    // default precision, or with the value's own scale: 12.340 gives 3.
                    if (curDynamicObject == null) { // 错误情况
						BigDecimal value = rowData.getBigDecimal(scaleFieldName);
						numberPrecision.setResult(value);
						if (scaleFieldProp instanceof INumberPrecision){
							numberPrecision.setPrecision(((INumberPrecision)scaleFieldProp).getDefaultPrecision());
						} else if (value != null) {
							numberPrecision.setPrecision(value.scale()); // 以实际精度
						}

						return numberPrecision;
					}

					numberKey = curDynamicObject.getString("number");
					
					// Numbers not seen at construction are added to the shared fieldFmtInfo map,
					// so later rows with the same currency or unit reuse them.
					if (!fmtInfo.containsKey(numberKey)) {
						if (property instanceof CurrencyProp) {
							fmtInfo.put(numberKey, FmtInfoUtils.getCurrencyFmt(curDynamicObject));
						} else if (property instanceof UnitProp) {
							fmtInfo.put(numberKey, FmtInfoUtils.getUnitFmt(curDynamicObject));
						}
					}
				}
			}
		
			// Every field with a fmtInfo entry also has a decimalFieldMap entry carrying nt, so
			// colType is non-null here.
			Map<String, Object> colType = decimalFieldMap.get(scaleFieldKey);
			String numType = colType.get("nt").toString();
			this.formatByFmtInfo(fmtInfo, numType, numberKey, numberPrecision);
			
		}
		else {
			Map<String, Object> colType = decimalFieldMap.get(scaleFieldKey);

			if (colType != null) {
				// Example: a "D" column with scale 2 gets precision 2.
				int precision = Integer.parseInt(colType.get("sc").toString());
				numberPrecision.setPrecision(precision);
			}
		}
		
        // 如果启用设置了汇率精度控制，就取原币+目标币维度
		if (scaleFieldProp instanceof ExchangeRateProp && ExRateConfigUtil.isEnableExRatePrecisionControl()){
			CurrencyProp oriProp = (CurrencyProp)this.getProp(((ExchangeRateProp) scaleFieldProp).getOriginalCurrencyFieldKey());
			CurrencyProp tarProp = (CurrencyProp)this.getProp(((ExchangeRateProp) scaleFieldProp).getTargetCurrencyFieldKey());

			Object oriCurr = this.getValue(oriProp,rowData);
			Object tarCurr = this.getValue(tarProp,rowData);

			// Without both currencies, a positive configured default is applied; otherwise the
			// earlier precision stays.
			if(oriProp==null||tarProp==null||oriCurr==null||tarCurr==null){
				int defaultPrecision = ExRateConfigUtil.getExchangeRateDefaultPrecision();
				if (defaultPrecision>0){
					numberPrecision.setPrecision(defaultPrecision);
				}

			} else {
				int currencyPairScale = ExRateConfigUtil.getExchangeRatePrecision((Long)oriCurr, (Long)tarCurr);
				if (currencyPairScale > 0) {
					BigDecimal value = null;
					// Query objects name properties by full path, so the rate is found by its last
					// name segment through getProp.
					if(dataEntitys.getDynamicObjectType().getName().equals("QueryObject")){
						value = (BigDecimal) this.getValue(this.getProp(scaleFieldProp.getName()),rowData);
					} else {
						value =(BigDecimal) this.getValue(scaleFieldProp,rowData);
					}

					if (value != null) {
						//如果大于配置的汇率精度，按实际的处理
						int valScale = value.stripTrailingZeros().scale();
						numberPrecision.setPrecision(Math.max(currencyPairScale, valScale));
					}else {
						numberPrecision.setPrecision(currencyPairScale);
					}
				}
			}
		}

		// 值
		if (rowData != null) {
			BigDecimal val = null;
			// The value property is looked up by the full name passed in, not by the stripped key.
			DynamicProperty prop = rowData.getDynamicObjectType().getProperty(scaleFieldName);

			// BigInt/Integer类型获取精度
			if (prop instanceof BigIntProp || prop instanceof IntegerProp) {
				Object v = rowData.get(prop);
				// Returns null, so there is no NumberPrecision, for an empty integer that allows
				// null; an empty integer that does not is shown as 0.
				if (v == null && prop.isEnableNull())
					return null;

				if (v == null)
					val = new BigDecimal(0);
				else
					val = new BigDecimal(v.toString());
			} else {

				val = rowData.getBigDecimal(scaleFieldName, prop.isEnableNull());
			}
			
			if (val == null)
				return null;

			// 不显示零值时返回空
			if (prop instanceof FieldProp && !((FieldProp) prop).isZeroShow()) {
				if (BigDecimal.ZERO.compareTo(val) == 0)
					return null;
			}
			numberPrecision.setResult(val);
		}
			
		return numberPrecision;
	}

	/**
	 * Finds a currency or rate property for the exchange-rate check. Query objects match on the
	 * last dot segment, so key "curr" matches "entry.curr". Otherwise the search goes through the
	 * rows' type and then up to two ancestor types. Ancestor matches are returned only when the
	 * first row has a parent.
	 */
	private IDataEntityProperty getProp(String key){
		// 判断控制字段是属于分录还是单据头
		IDataEntityProperty prop = null;

		IDataEntityType parentType = dataEntitys.getDynamicObjectType();
		if(parentType.getName().equals("QueryObject")){ //查询对象按属性名末段映射
			for(IDataEntityProperty property : parentType.getProperties()){
				String propFullName = property.getName();
				String propName = propFullName.split("\\.")[propFullName.split("\\.").length-1];
				if(propName.equals(key)){
					return property;
				}
			}
			return null;
		}

		// 优先取本级的控制字段，本级取不到的再往上层取
		prop = parentType.getProperties().get(key);
		if (prop != null) {
			return prop;
		}
        DynamicObject parent = null;
        if (dataEntitys!=null && dataEntitys.size()>0 ){
            parent = (DynamicObject)((DynamicObject) dataEntitys.get(0)).getParent();
        }
		// 本级未取到再往上一级取
		if (prop == null) {
			parentType = parentType.getParent();
			if (parentType != null) {
				prop = parentType.getProperties().get(key);
				if (prop != null && parent!=null){
					return prop;
				}
			}
		}
		// 未取到再往上一级取
		if (prop == null) {
			if (parentType != null) {
				parentType = parentType.getParent();
				if (parentType != null) {
					prop = parentType.getProperties().get(key);
					if (prop != null && parent!=null){
						return prop;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the property from the row when both share a type name, or from the row's parent when
	 * the property sits there. rowData must be non-null. Base-data values are reduced to their
	 * primary key, which is then cast to Long for the currency pair.
	 */
	private Object getValue(IDataEntityProperty property, DynamicObject rowData) {
	    if(property == null){
	        return null;
	    }
		Object value = null;
		boolean isEqualControl = property.getParent().getName()
				.equals(rowData.getDynamicObjectType().getName());
		if (isEqualControl) {
			value = property.getValueFast(rowData);
		} else {// 可能是在上一级
			boolean isParentControl = rowData.getParent()!=null?property.getParent().getName().equals(((DynamicObject) rowData.getParent()).getDynamicObjectType().getName()):false;
			if (isParentControl){
				value = property.getValueFast(rowData.getParent());
			}
		}
		if (value instanceof DynamicObject){
			return ((DynamicObject)value).getPkValue();
		}
		return value;
	}

	/**
	 * Walks every row and records the format for the decimal property named by refDisplayProp.
	 * With "x.y", where x is base data, it reads y from the object referenced by x. Any exception
	 * is logged and stops the loop; rows already processed keep their entries.
	 */
	private void obtainRowFmtInfo(FmtBaseDataPropField field) {
		try {
			if(!field.isNeedRowFmt())
				return;

			int rowIndex = rowStartIndex;
			for (DynamicObject dataEntity : dataEntitys) {
				String refDisplayProp = field.getRefDisplayProp();
				IDataEntityProperty fieldProp = field.getFieldProp();

				if (fieldProp != null && StringUtils.isNotBlank(refDisplayProp)) {
					Object baseObj = fieldProp.getValue(dataEntity);
					if (baseObj instanceof DynamicObject) {
						DynamicObject fmtData = (DynamicObject) baseObj;
						String[] refs = refDisplayProp.split("\\.");
						IDataEntityProperty refProp = fmtData.getDataEntityType().getProperties().get(refs[0]);
						if (refs.length == 2 && refProp instanceof BasedataProp) {
							fmtData = fmtData.getDynamicObject(refProp);
							refProp = (IDataEntityProperty) ((BasedataProp) refProp).getComplexType().getProperties().get(refs[1]);
						}

						addRowFmtInfo(rowIndex, fieldProp.getName(), refProp, fmtData);
					}
				}
				// The index advances for every row, including skipped ones, so entries stay
				// aligned with row positions.
				rowIndex++;
			}
		}catch (Exception e){
			log.error(String.format("获取字段的格式化信息失败, fieldKey:%s, displayProp:%s", field.getFieldName(), field.getRefDisplayProp()), e);
		}
	}

	/**
	 * Only decimal properties with a non-null data object are recorded. An amount without a
	 * control property gets the main currency under "_MainCurrency_". A currency control property
	 * gets a map built from its precision, sign and number fields, and a unit control property
	 * gets its unit format.
	 */
	private void addRowFmtInfo(int rowIndex, String fieldName, IDataEntityProperty property, DynamicObject dataEntity) {

		if(dataEntity == null || !(property instanceof DecimalProp)){
			return;
		}
		String controlPropName = ((DecimalProp) property).getControlPropName();

		if (StringUtils.isBlank(controlPropName)) {

			if (property instanceof AmountProp) {
				addRowFmtInfo(rowIndex, "_MainCurrency_", "currencyfmt", FmtInfoUtils.getMainCurrencyFmt(), false);
			}
		}
		else{
			IDataEntityProperty refProp = dataEntity.getDataEntityType().getProperties().get(controlPropName);
			if(refProp == null){
				return;
			}

			DynamicObject data = dataEntity.getDynamicObject(controlPropName);

			if(refProp instanceof CurrencyProp && data!=null) {
				Map<String, Object> fmt = new HashMap<String, Object>(4);
				fmt.put("ap", data.get("amtprecision"));
				fmt.put("pp", data.get("priceprecision"));
				fmt.put("cs", data.get("sign"));
				fmt.put("cn", data.get("number"));
				addRowFmtInfo(rowIndex, fieldName, "currencyfmt", fmt, false);
			} else if(refProp instanceof UnitProp){
				addRowFmtInfo(rowIndex, fieldName, "unitfmt", FmtInfoUtils.getUnitFmt(data), false);
			}
		}
	}

	/**
	 * Empty formats are dropped. rowFmtInfo receives only unit formats with isAddRowFmtInfo set,
	 * while rowAllFmtInfo receives every call. A later call with the same row, type and key
	 * replaces the earlier map.
	 */
	private void addRowFmtInfo(int rowIndex, String key, String type, Map<String, Object> fmt, boolean isAddRowFmtInfo) {

		if(CollectionUtils.isEmpty(fmt)) {
			return;
		}
		if (isAddRowFmtInfo && StringUtils.equals(type,"unitfmt")) {
			if (rowFmtInfo.get(rowIndex) != null) {
				rowFmtInfo.get(rowIndex).put(key, fmt);
			} else {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put(key, fmt);
				rowFmtInfo.put(rowIndex, info);
			}
		}
		
		if (rowAllFmtInfo.get(rowIndex) == null) {
			// Inner maps are created on first use for each row and type.
			rowAllFmtInfo.put(rowIndex, new HashMap<String, Map<String, Object>>(16));
		}
		if (rowAllFmtInfo.get(rowIndex).get(type) == null) {
			rowAllFmtInfo.get(rowIndex).put(type, new HashMap<String, Object>(16));
		}
		rowAllFmtInfo.get(rowIndex).get(type).put(key, fmt);
	}
}
