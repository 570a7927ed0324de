/*
 * Builds small format maps, keyed by the short codes defined below, from currency,
 * measurement-unit and organization objects. The maps carry precision, currency symbol, unit
 * conversion type and time zone. A unit's precision can be overridden per material when a system
 * parameter read through SystemParamService is on. In that case the precision of the unit's row in
 * bd_multimeasureunit for the material's master id replaces the unit's own precision. That value
 * comes from a caller-supplied mapping built by getMultiUnitPrecisionMapping, or from loadData,
 * which reaches BusinessDataServiceHelper by reflection and falls back to a direct ORM query. All
 * methods are static, and the only field that is not a constant is the logger.
 */
package kd.bos.entity.datamodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.UnitProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FmtInfoUtils {

	private static final Log log = LogFactory.getLog(FmtInfoUtils.class);

	// 金额精度
	public static final String Prop_Amount_Precision = "ap";
	// 价格精度
	public static final String Prop_Price_Precision = "pp";
	// 币别符号
	public static final String Prop_Currency_Symbol = "cs";
	// 币别是否显示符号
	public static final String Prop_Show_Currency_Symbol = "scs";
	// 币别number
	public static final String Prop_Currency_Number = "cn";
	// 数量精度
	public static final String Prop_Precision = "pa";
	// 换算方式
	public static final String Prop_Convert_Type = "ct";
	// 单位精度
	public static final String Prop_Unit_Precision = "ps";
	// 时区
	public static final String Prop_Time_Zone = "timezone";
	// 时区日期
	public static final String Prop_Today = "today";
	// 多计量单位下是否引用每个单位精度
	public static final String Key_AppParams_MaterialPrecision = "ismaterialprecisionenable";
	// 默认精度
	private static final int DEFAULT_AMOUNT_PRECISION = 2;

	/**
	 * Price precision used when no currency object is given; amounts default to 2 decimals and
	 * prices to 4.
	 */
	private static final int DEFAULT_PRICE_PRECISION = 4;
	// 默认币别符号
	private static final String DEFAULT_CURRENCY_SYMBOL = "¥";

	private static final String PRECISION = "precision";

	private static final String MASTER_ID = "masterid";

	private static final String MATERIAL_ID = "materialid";

	/**
	 * Entity holding one precision per material and measurement unit, read through its materialid,
	 * measureunitid and precision fields.
	 */
	private static final String BD_MUL_TIME_ASURE_UNIT = "bd_multimeasureunit";

	/**
	 * 获取本位币格式信息
	 * 
	 * @return
	 */
	public static Map<String, Object> getMainCurrencyFmt() {
		// Fixed defaults that are not read from any currency record: amount precision 2, price
		// precision 4, symbol ¥, and the symbol shown.
		Map<String, Object> fmt = new HashMap<>();
		fmt.put(Prop_Amount_Precision, DEFAULT_AMOUNT_PRECISION);
		fmt.put(Prop_Price_Precision, DEFAULT_PRICE_PRECISION);
		fmt.put(Prop_Currency_Symbol, DEFAULT_CURRENCY_SYMBOL);
		fmt.put(Prop_Show_Currency_Symbol, true);

		return fmt;
	}

	/**
	 * 获取币别格式信息
	 * 
	 * @param currencySym
	 * @return
	 */
	public static Map<String, Object> getCurrencyFmt(DynamicObject currencySym) {
        Map<String, Object> fmt = new HashMap<>();

        // With no currency only the two precisions are set, so the symbol, number and show-symbol
        // keys stay absent, unlike in getMainCurrencyFmt.
        if (currencySym == null) {
            fmt.put(Prop_Amount_Precision, DEFAULT_AMOUNT_PRECISION);
            fmt.put(Prop_Price_Precision, DEFAULT_PRICE_PRECISION);
        }
        else {
            fmt.put(Prop_Amount_Precision, currencySym.get("amtprecision"));
            fmt.put(Prop_Price_Precision, currencySym.get("priceprecision"));
            fmt.put(Prop_Currency_Symbol, currencySym.get("sign"));
            fmt.put(Prop_Currency_Number, currencySym.get("number"));
            // isshowsign is read only when the currency's entity type declares that property; for
            // other types the key is left out instead of being read.
            if (currencySym.getDataEntityType().getProperties().get("isshowsign") != null) {
                fmt.put(Prop_Show_Currency_Symbol, currencySym.get("isshowsign"));
            }
        }

        return fmt;
    }

	/**
	 * 获取计量单位格式信息
	 * 
	 * @param unitSym
	 * @return
	 */
	public static Map<String, Object> getUnitFmt(DynamicObject unitSym) {
		// A null unit gives null rather than an empty map; getUnitFmtFormMateriel passes this null
		// straight back.
		if (unitSym == null) {
			return null;
		}

		Map<String, Object> fmt = new HashMap<>();
		// pa carries precisionaccount and ps the unit's own precision; ps is the entry that the
		// material-specific precision later replaces.
		fmt.put(Prop_Precision, unitSym.get("precisionaccount"));
		fmt.put(Prop_Convert_Type, unitSym.get("conversiontype"));
		fmt.put(Prop_Unit_Precision, unitSym.get("precision"));

		return fmt;
	}

	/**
	 * 根据组织获取时区
	 * 
	 * @param org
	 * @return
	 */
	public static Map<String, Object> getTimeZone(DynamicObject org) {
		if (org == null) {
			return null;
		}
		Map<String, Object> fmt = new HashMap<>();

		// Expects the org's primary key to be a Long; when no zone is found, the returned map is
		// empty rather than null.
		InteTimeZone zone = InteTimeZone.getOrgTimeZone((Long) org.getPkValue());
		if (zone != null) {
			fmt.put(Prop_Time_Zone, zone.getTimeZoneDesc());
			// today is the current instant formatted in the org's zone.
			fmt.put(Prop_Today, zone.format(new Date()));
		}
		return fmt;
	}

	/**
	 * The material is considered only when the system parameter is on; otherwise the plain unit
	 * format is returned. No mapping is passed, so any material lookup goes to
	 * bd_multimeasureunit.
	 */
	public static Map<String, Object> getUnitFmt(DynamicObject unitSym, DynamicObject material) {
		if (unitSym == null) {
			return null;
		}

		if (applyMaterialPrecision()) {
			return getUnitFmtFormMateriel(unitSym, material, null);
		}

		return getUnitFmt(unitSym);
	}

	/**
	 * Reads the parameter map for the fixed module and the current request's org from the
	 * system-parameter cache. The result is true only when ismaterialprecisionenable is present
	 * and its string form parses as true, ignoring case, so a null map, a missing key or a value
	 * such as 1 all give false.
	 */
	public static boolean applyMaterialPrecision() {
		final String module = "0efa1992000000ac";
		SystemParamService systemParamService = ServiceFactory.getService(SystemParamService.class);
		Map<String, Object> baseparam = systemParamService.loadSystemParameterFromCache(null, module, "15",
				RequestContext.get().getOrgId(), 0L);
		if (baseparam == null) {
			return false;
		}
		Object ismaterialprecisionenable = baseparam.get(Key_AppParams_MaterialPrecision);
		if (ismaterialprecisionenable == null || !Boolean.parseBoolean(String.valueOf(ismaterialprecisionenable))) {
			return false;
		}

		return true;
	}

	/**
	 * Stores the result as a context variable on the data model, so repeated calls for one model
	 * reach the system-parameter service only once; a stored value is parsed the same way.
	 */
	public static boolean applyMaterialPrecision(IDataModel dataModel) {
		final String key = Key_AppParams_MaterialPrecision;
		Object rs = dataModel.getContextVariable(key);
		if (rs != null) {
			return Boolean.parseBoolean(String.valueOf(rs));
		}
		boolean enable = applyMaterialPrecision();
		dataModel.putContextVariable(key, enable);
		return enable;
	}

	/**
	 * 根据数量属性获取计量单位格式信息
	 * 
	 * @param prop
	 * @param unitObj
	 * @param materielObj
	 * @return
	 */
	public static Map<String, Object> getUnitFmt(UnitProp prop, DynamicObject unitObj, DynamicObject materielObj) {
		return getUnitFmt(prop, unitObj, materielObj, null);
	}

	/**
	 * mapping, when given, is keyed by material master id string and then by unit id string, and
	 * lets the material path skip its per-row query. When the property names no material field,
	 * the unit's own format is returned without checking the material parameter.
	 */
	public static Map<String, Object> getUnitFmt(UnitProp prop, DynamicObject unitObj, DynamicObject materielObj,
			Map<String, Map<String, Integer>> mapping) {
		// 基础数据单位、主数据单位
		if (StringUtils.isBlank(prop.getMaterielField())) {
			return getUnitFmt(unitObj);
		}

		// 物料
		return getUnitFmtFormMateriel(unitObj, materielObj, mapping);
	}

	/**
	 * Loads the precision rows of all given materials in one query, so per-row formatting can
	 * avoid a lookup for each row. Null entries are skipped, and empty or all-null input gives an
	 * empty map without querying.
	 */
	public static Map<String, Map<String, Object>> getMultiUnitPrecisionMapping(List<DynamicObject> materielObjs) {
		Map<String, Map<String, Object>> mapping = new HashMap<>();
		if (materielObjs == null || materielObjs.isEmpty()) {
			return mapping;
		}
		List<Object> masterIds = new ArrayList<>();
		for (DynamicObject material : materielObjs) {
			if (material == null) {
				continue;
			}

			// masterid may be loaded as a reference object or as a raw id; both cases add the raw
			// primary key.
			if (material.get(MASTER_ID) instanceof DynamicObject) {
				masterIds.add(((DynamicObject) material.get(MASTER_ID)).getPkValue());
			} else {
				masterIds.add(material.get(MASTER_ID));
			}
		}
		if (masterIds.isEmpty()) {
			return mapping;
		}

		String selectFields = "id," + PRECISION + "," + "measureunitid" + "," + MATERIAL_ID;
		QFilter filter = new QFilter(MATERIAL_ID, "in", masterIds);
		DynamicObject[] datas = loadData(BD_MUL_TIME_ASURE_UNIT, selectFields, new QFilter[] { filter });
		// Example: rows (material 10, unit 1, precision 2) and (10, 3, 0) give {"10": {"1": 2,
		// "3": 0}}; a later row for the same material and unit overwrites the earlier one.
		for (DynamicObject obj : datas) {
			if (mapping.get(obj.get(MATERIAL_ID).toString()) == null) {
				mapping.put(obj.get(MATERIAL_ID).toString(), new HashMap<>());
			}
			mapping.get(obj.get(MATERIAL_ID).toString()).put(obj.get("measureunitid").toString(), obj.get(PRECISION));
		}

		return mapping;
	}

	/**
	 * Starts from the unit's own format and overrides only ps. The parameter is checked first, so
	 * with the feature off the result is exactly getUnitFmt's, and no material data is read.
	 */
	private static Map<String, Object> getUnitFmtFormMateriel(DynamicObject unitSym, DynamicObject material,
			Map<String, Map<String, Integer>> mapping) {
		Map<String, Object> fmt = getUnitFmt(unitSym);
		if (!applyMaterialPrecision()) {
			return fmt;
		}

		if (unitSym == null) {
			return null;
		}
		Object unitId = unitSym.get("id");
		// Without a material there is nothing to override, so the plain unit format stands.
		if (fmt == null || material == null) {
			return fmt;
		}

		Object materialId = 0L;
		if (material.get(MASTER_ID) instanceof DynamicObject) {
			materialId = ((DynamicObject) material.get(MASTER_ID)).getPkValue();
		} else {
			materialId = material.get(MASTER_ID);
		}
		// When the loaded material has no masterid but has a primary key, it is reloaded from
		// cache under its own entity name with only id and masterid.
		if (materialId == null && material.getPkValue() != null) {
			Object objId = material.getPkValue();
			String objEntityName = material.getDataEntityType().getName();
			DynamicObject obj = loadSingleFromCache(objId, objEntityName, "id," + MASTER_ID);
			// A material that cannot be reloaded is logged and keeps the unit's own precision.
			if (obj == null) {
				log.warn(MessageFormat.format("物料精度获取异常，masterid is null, entity={0} pk={1}",
						material.getDataEntityType().getName(), material.getPkValue()));
				return fmt;
			}
			if (obj.get(MASTER_ID) instanceof DynamicObject) {
				materialId = ((DynamicObject) obj.get(MASTER_ID)).getPkValue();
			} else {
				materialId = obj.get(MASTER_ID);
			}
		}

		if (materialId == null) {
			log.warn(MessageFormat.format("物料精度获取异常，masterid is null, entity={0} pk={1}",
					material.getDataEntityType().getName(), material.getPkValue()));
			return fmt;
		}

		// The mapping is used only when it has an entry for both this material and this unit;
		// otherwise the code falls through to a query, so a partial mapping still gives each row
		// its value.
		if (mapping != null && mapping.containsKey(materialId.toString())
				&& mapping.get(materialId.toString()).containsKey(unitId.toString())) {
			fmt.put(Prop_Unit_Precision, mapping.get(materialId.toString()).get(unitId.toString()));
			return fmt;
		}

		QFilter[] filters = { new QFilter(MATERIAL_ID, "=", materialId),
				new QFilter("measureunitid", "=", unitId) };
		String selectFields = "id," + PRECISION;
		DynamicObject[] datas;
		// -1 marks that no row was found, and then ps keeps the unit's precision; when several
		// rows match, the first one returned is used.
		int precision = -1;
		datas = loadData(BD_MUL_TIME_ASURE_UNIT, selectFields, filters);
		if (datas != null && datas.length > 0) {
			precision = datas[0].getInt(PRECISION);
		}

		if (precision != -1) {
			fmt.put(Prop_Unit_Precision, precision);
		}
		return fmt;
	}

	/**
	 * Calls the static loadSingleFromCache by reflection, so the class object passed as the invoke
	 * target is ignored. Any reflection or invocation failure is rethrown as KDException naming
	 * the entity and primary key, and there is no fallback as in loadData.
	 */
	private static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
		DynamicObject obj = null;
		try {
			Class<?> servie = Class.forName("kd.bos.servicehelper.BusinessDataServiceHelper");
			Method method = servie.getMethod("loadSingleFromCache", Object.class, String.class, String.class);
			obj = (DynamicObject) method.invoke(servie, pk, entityName, selectFields);
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			throw new KDException(BosErrorCode.bOS,
					MessageFormat.format("query material err,entityname={0},pk={1}", entityName, pk), e);
		}

		return obj;
	}

	/**
	 * Tries the helper's cached loadFromCache(String, String, QFilter[]) by reflection and returns
	 * its map values. On any exception, including the helper class being absent, it queries the
	 * entity directly through ORM and converts the DataSet into plain objects.
	 */
	private static DynamicObject[] loadData(String entityName, String selectFields, QFilter[] filters) {
		try {
			Class<?> servie = Class.forName("kd.bos.servicehelper.BusinessDataServiceHelper");
			Method method = servie.getMethod("loadFromCache", String.class, String.class, filters.getClass());
			@SuppressWarnings("unchecked")
			Map<Object, DynamicObject> obj = (Map<Object, DynamicObject>) method.invoke(servie, entityName, selectFields,
					filters);

			// Only the values of the returned map are used, in the map's iteration order.
			return obj.values().toArray(new DynamicObject[0]);
		} catch (Exception e) {
			// 如果没有BusinessDataServiceHelper的话，就相当于查询db
			ORM orm = ORM.create();
			// try-with-resources closes the DataSet once its rows are converted.
			try (DataSet ds = orm.queryDataSet("FmtInfoUtils", entityName, selectFields, filters, null);) {
				DynamicObjectCollection rows = orm.toPlainDynamicObjectCollection(ds);
				DynamicObject[] datas = rows.toArray(new DynamicObject[0]);
				return datas;
			}
		}
	}
}
