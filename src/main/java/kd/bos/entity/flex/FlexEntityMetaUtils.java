/*
 * Reads flexfield metadata (flex types and their properties) from the basedata database through
 * the ORM entity cache, and builds runtime field definitions from it. Property reads go through
 * convertFlexProperty, which fills each property's organization function number and its per-locale
 * names before the list is sorted by index. createProperty turns one property into a basedata,
 * organization, assistant-data or text field, chosen by its value type.
 * getBasedataPropFlexEntityType builds the flex entity type through a class named by a platform
 * service, loaded by reflection. Three static switches are read from system properties and re-read
 * whenever the configuration reports a change.
 */
package kd.bos.entity.flex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.ReadWhere;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.RuntimeFlexMetaService;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexEntityMetaUtils {
	private static Log log = LogFactory.getLog(FlexEntityMetaUtils.class);

	/**
	 * Configuration key for the logging switch; the same string is read from system properties at
	 * class load and observed for changes.
	 */
	private static String flex_log_out = "flex.log.out";
	/**
	 * Defaults to false when the system property is absent, because Boolean.parseBoolean(null) is
	 * false.
	 */
	private static boolean enableOutLog = Boolean.parseBoolean(System.getProperty(flex_log_out));

	private static String flex_cache_release = "flex.cache.release";
	/**
	 * Starts true regardless of the system property; it only takes the property's value after a
	 * change notification arrives.
	 */
	private static boolean flexCacheRelease = true;

	private static String flex_list_batchload = "flex.list.batchload";
	/**
	 * Defaults to true only at class load; after a change notification it follows the property's
	 * value.
	 */
	private static boolean flexListBatchLoad = Boolean
			.parseBoolean(System.getProperty(flex_list_batchload, "true"));

	static {
		// Each listener ignores the notified newValue and re-reads System.getProperty, so the flag
		// follows the system property. On a change, an absent property turns the flag off,
		// including the batch-load flag that defaulted to true.
		ConfigurationUtil.observeChange(flex_log_out, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				enableOutLog = Boolean.parseBoolean(System.getProperty(flex_log_out));
			}
		});

		ConfigurationUtil.observeChange(flex_cache_release, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				flexCacheRelease = Boolean.parseBoolean(System.getProperty(flex_cache_release));
			}
		});

		ConfigurationUtil.observeChange(flex_list_batchload, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				flexListBatchLoad = Boolean.parseBoolean(System.getProperty(flex_list_batchload));
			}
		});
	}

	public static boolean isOutLog() {
		return enableOutLog;
	}

	public static boolean isFlexCacheRelease() {
		return flexCacheRelease;
	}

	public static boolean isFlexListBatchLoad() {
		return flexListBatchLoad;
	}

	/**
	 * Logs at info level only while the switch is on, as "Class.method.info: text".
	 */
	public static void outLog(String className, String method, String info) {
		if (enableOutLog) {
			log.info(String.format("%s.%s.info: %s", className, method, info));
		}
	}

	public static void clearFlexEntityMeta() {
	}

	/**
	 * Cached flexfield meta entry keyed by its property id list.
	 */
	private static class FlexEntityMeta {
		List<Long> propertyIds;

		FlexEntityMeta() {
			new FlexEntityType();
		}
	}

	/**
	 * Groups meta entries per form and flex field under one key, so several property combinations
	 * can coexist for the same field. The ConcurrentHashMap lets separate keys be added
	 * concurrently, but each key's list is a plain ArrayList.
	 */
	private static class FlexEntityMetaCollection {
		Map<String, List<FlexEntityMeta>> flexEntityMetaMap = new ConcurrentHashMap<>();

		void add(String formKey, String flexFieldKey, FlexEntityMeta flexEntityMeta) {
			String key = getCacheKey(formKey, flexFieldKey);
			List<FlexEntityMeta> list = flexEntityMetaMap.computeIfAbsent(key, k -> new ArrayList<>());
			list.add(flexEntityMeta);
		}

		/**
		 * Returns the first stored entry whose property ids match, by compareList, or null when
		 * the key or a match is absent.
		 */
		FlexEntityMeta get(String formKey, String flexFieldKey, List<Long> propertyIds) {
			String key = getCacheKey(formKey, flexFieldKey);
			List<FlexEntityMeta> flexEntityMetaList = flexEntityMetaMap.get(key);
			if (flexEntityMetaList == null) {
				return null;
			}
			for (FlexEntityMeta flexFormMeta : flexEntityMetaList) {
				if (compareList(flexFormMeta.propertyIds, propertyIds)) {
					return flexFormMeta;
				}
			}
			return null;
		}

		/**
		 * Compares as unordered collections: [1,2] matches [2,1]. Both null counts as equal;
		 * exactly one null does not.
		 */
		boolean compareList(List<Long> oldPropertyIds, List<Long> newPropertyIds) {
			if (oldPropertyIds == null && newPropertyIds == null) {
				return true;
			}
			if ((oldPropertyIds != null && newPropertyIds == null)
					|| (oldPropertyIds == null && newPropertyIds != null)) {
				return false;
			}
			// The size check plus the one-way containment loop decides equality, so duplicates are
			// not counted: [1,1,2] matches [1,2,2].
			if (oldPropertyIds.size() != newPropertyIds.size()) {
				return false;
			}
			for (Long id : newPropertyIds) {
				if (!oldPropertyIds.contains(id)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Same key format as the outer getCacheKey, e.g. form "bill" and field "f" give
		 * "bill_flex_f".
		 */
		String getCacheKey(String formKey, String flexFieldKey) {
			return String.format("%s_flex_%s", formKey, flexFieldKey);
		}

		void clear() {
			flexEntityMetaMap.clear();
		}
	}

	/**
	 * Looks up the cache first; on a miss it reads the type through the data manager, replaces its
	 * name with the current-language name, and caches the result for later calls.
	 */
	public static FlexType getFlexType(int id) {
		IDataEntityType type = OrmUtils.getDataEntityType(FlexType.class);
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
		Map<Object, Object> cacheMap = cacheManager.get(new Integer[] { id });
		FlexType dataEntity = (FlexType) cacheMap.get((long)id);

		if (dataEntity != null) {
			return dataEntity;
		}

		IDataManager dataManager = DataManagerUtils.getDataManager(type);
		FlexType flexType = (FlexType) dataManager.read(Integer.valueOf(id));
		// 仅取当前语言的名称
		String sql = "select FNAME from T_BAS_FLEX_L where FID = ? and FLOCALEID = ?";
		SqlParameter[] parameters = new SqlParameter[2];
		parameters[0] = new SqlParameter("FID", Types.INTEGER, id);
		// The locale id is the request language's string form, so only that language's name row is
		// matched.
		parameters[1] = new SqlParameter("FLOCALEID", Types.VARCHAR, RequestContext.get().getLang().toString());

		String name = DB.query(DBRoute.basedata, sql, parameters, new ResultSetHandler<String>() {
			@Override
			public String handle(java.sql.ResultSet rs) throws SQLException {
				// An empty string is kept as the name when no row exists for this language.
				String name = "";
				if (rs.next()) {
					name = rs.getString("FNAME");
				}
				return name;
			}
		});

		flexType.setName(name);
		cacheManager.put(new FlexType[] { flexType });
		return  flexType;
	}
	
	/**
	 * 获取FlexType下已审核且未禁用的所有property
	 * 
	 * @param flexTypeId
	 */
	public static List<FlexProperty> getFlexProperties(int flexTypeId) {
		// Status must be BillStatus.C and FENABLE must differ from "0"; the result comes back
		// sorted by index.
		List<SqlParameter> params = new ArrayList<>();
		params.add(new SqlParameter("FID", Types.BIGINT, flexTypeId));
		params.add(new SqlParameter("FSTATUS", Types.VARCHAR, BillStatus.C.name()));
		params.add(new SqlParameter("FENABLE", Types.VARCHAR, "0"));

		ReadWhere rw = new ReadWhere(" FID = ? AND FSTATUS = ? AND FENABLE <> ? ", params);
		IDataEntityType type = OrmUtils.getDataEntityType(FlexProperty.class);
		return getFlexPropertiesByWhere(type, rw);

	}

	/**
	 * Cache hits are added first in input order, then only the misses are read from the database
	 * and converted. The whole list is sorted by index at the end, so the input order is not kept.
	 */
	public static List<FlexProperty> getFlexProperty(List<Long> propertyIds) {
		IDataEntityType type = OrmUtils.getDataEntityType(FlexProperty.class);
		List<FlexProperty> list = new ArrayList<>();

		outLog("FlexEntityMetaUtils", "getFlexProperty", String.format("flex getFlexProperty: id = %s", propertyIds.toString()));
		
		// 缓存没有的属性才读取数据库
		DataEntityCacheManager cm = new DataEntityCacheManager(type);
		// The cache is queried with the full id array in one call, and the returned map is keyed
		// by id.
		Long[] ids = propertyIds.toArray(new Long[propertyIds.size()]);
		Map<Object, Object> cacheMap = cm.get(ids);
		List<Long> notCacheIds = new ArrayList<>();
		for (Long id : ids) {
			Object entity = cacheMap.get(id);
			if (entity == null) {
				notCacheIds.add(id);
			} else {
				FlexProperty f = (FlexProperty)entity;
				list.add(f);
				outLog("FlexEntityMetaUtils", "getFlexProperty", String.format("cache:id=%s, name=%s, orgfunid=%d, orgfunnumber=%s", f.getId(), f.getName(), f.getOrgFunc(), f.getOrgFuncNumber()));
			}
		}

		// After the misses are loaded, the whole list, including entries that came from the cache,
		// is put back into the cache.
		if (!notCacheIds.isEmpty()) {
			IDataManager dataManager = DataManagerUtils.getDataManager(type);
			// 读取数据库未缓存的数据
			Object[] objects = dataManager.read(notCacheIds);
			// 根据objects取数据
			list.addAll(convertFlexProperty(objects));

			// 缓存数据
			cm.put(list.toArray(new FlexProperty[0]));

		}
		
		// Orders ascending by index by subtracting the two indexes.
		list.sort(new Comparator<FlexProperty>() {
			@Override
			public int compare(FlexProperty o1, FlexProperty o2) {
				return o1.getIndex() - o2.getIndex();
			}
			
		});
		
		return list;
	}

	/**
	 * Finds a property by its flex field value: cache first by number, then a database read that
	 * must yield exactly one row.
	 */
	public static FlexProperty getFlexProperty(String flexField) {

		IDataEntityType type = OrmUtils.getDataEntityType(FlexProperty.class);
		DataEntityCacheManager cm = new DataEntityCacheManager(type);
		Map<Object, Object> cacheMap = cm.getByNumbers(new String[] {flexField});
		// Only a single cached hit is returned directly; any other count falls through to the
		// database.
		if (cacheMap.size() == 1) {
			return (FlexProperty) cacheMap.get(flexField);
		}

		List<SqlParameter> params = new ArrayList<>();
		params.add(new SqlParameter("FFLEXFIELD", Types.VARCHAR, flexField));

		ReadWhere rw = new ReadWhere(" FFLEXFIELD = ? ", params);

		List<FlexProperty> list = getFlexPropertiesByWhere(type, rw);
		// A unique match is cached under the "FlexField" number property so the next lookup hits
		// the cache.
		if (list.size() == 1) {
			cm.putByNumbers("FlexField", new FlexProperty[] {list.get(0)});
			return list.get(0);
		} else if (list.isEmpty()) {
			// Zero matches raise a null error naming the field, while more than one match raises
			// the general error below.
			throw new KDException(BosErrorCode.nullError, String.format(ResManager.loadKDString("弹性域属性的弹性域字段%s不存在！", "FlexEntityMetaUtils_0", "bos-entity-metadata" , new Object[0]), flexField));
		}
		throw new KDException(BosErrorCode.bOS, String.format(ResManager.loadKDString("弹性域属性的弹性域字段%s有多个值！", "FlexEntityMetaUtils_1", "bos-entity-metadata" , new Object[0]), flexField));

	}

	/**
	 * Builds a DynamicProperty from a flex property, choosing the subclass by value type: "1"
	 * basedata or organization, "2" assistant data, "3" text; any other type throws.
	 */
	public static DynamicProperty createProperty(String flexFieldKey, FlexProperty flexProperty) {

		DynamicProperty property = null;
		String propertyName = flexProperty.getNumber();
		String valueType = flexProperty.getValueType();
		String fieldKey = flexProperty.getFlexField();
		// Property name combines both keys, e.g. flex field key "ff" and field "f1" give
		// "$$ff__f1"; the plain field key becomes the alias.
		String flexKey = String.format("$$%s__%s", flexFieldKey, fieldKey);

		// Value type "1" requires a value source; a blank source throws before any metadata is
		// loaded.
		if("1".equals(valueType)) {
			String valueSourceNumber = flexProperty.getValueSource();
			if (StringUtils.isBlank(valueSourceNumber)) {
				throw new KDException(BosErrorCode.bOS, String.format(ResManager.loadKDString("属性%s未定义值来源。",
						"FlexEntityMetaUtils_2", "bos-entity-metadata", new Object[0]), propertyName));
			}
			BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache
					.getDataEntityType(valueSourceNumber);

			if (isOutLog()) {
				log.info(String.format("RuntimeFlexMeta - createFieldEdit fieldKey:%s, propertyName:%s, orgfuncid:%d, number:%s", fieldKey, propertyName, flexProperty.getOrgFunc(), flexProperty.getOrgFuncNumber()));
			}

			// A nonzero organization function makes it an organization field limited by that
			// function's number; zero gives a plain basedata field.
			if (flexProperty.getOrgFunc() != 0L) {
				property = new OrgProp();
				((OrgProp)property).setOrgFunc(flexProperty.getOrgFuncNumber());

			} else {
				property = new BasedataProp();
			}

			property.setAlias(fieldKey);
			property.setDisplayName(flexProperty.getName());
			// The number property, entity id and complex type all come from the value source's
			// entity type, and the display property from the configured display style.
			String numberPropKey = sourceType.getNumberProperty();
			((BasedataProp) property).setNumberProp(numberPropKey);
			((BasedataProp) property).setName(flexKey);
			((BasedataProp) property).setBaseEntityId(sourceType.getName());
			FlexProperty.DisplayStyle displayStyle = flexProperty.getDisplayStyle();
			((BasedataProp) property).setDisplayProp(displayStyle.getDisplayProperty().toString());
			((BasedataProp) property).setComplexType(sourceType);

		}
		else if("2".equals(valueType)){

			// Assistant fields always point at the "bos_assistantdata_detail" entity and are
			// narrowed by the assistant type id.
			property = new AssistantProp();
			property.setAlias(fieldKey);
			property.setDisplayName(flexProperty.getName());
			((AssistantProp) property).setAsstTypeId(flexProperty.getAssistantType());
			((BasedataProp) property).setName(flexKey);

			BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache
					.getDataEntityType("bos_assistantdata_detail");
			
			((BasedataProp) property).setBaseEntityId("bos_assistantdata_detail");
			((BasedataProp) property).setComplexType(sourceType);
			FlexProperty.DisplayStyle displayStyle = flexProperty.getDisplayStyle();
			((BasedataProp) property).setDisplayProp(displayStyle.getDisplayProperty().toString());

		}
		else if("3".equals(valueType)){

			// Text fields carry only name, alias and display name, with no source entity.
			property = new TextProp();
			property.setAlias(fieldKey);
			property.setDisplayName(flexProperty.getName());
			((TextProp) property).setName(flexKey);

		}
		else {
			throw new KDException(BosErrorCode.bOSNotImplemented,ResManager.loadKDString("未实现", "FlexEntityMetaUtils_3", "bos-entity-metadata" , new Object[0]));
		}
		return property;
	}

	
	/**
	 * Reads every row matching the where clause, then fills names and organization numbers and
	 * sorts by index.
	 */
	private static List<FlexProperty> getFlexPropertiesByWhere(IDataEntityType type, ReadWhere rw) {
		IDataManager dataManager = DataManagerUtils.getDataManager(type);
		Object[] flexPropertyObject = dataManager.read(rw);
		List<FlexProperty> list = convertFlexProperty(flexPropertyObject);
		list.sort(new Comparator<FlexProperty>() {
			@Override
			public int compare(FlexProperty o1, FlexProperty o2) {
				return o1.getIndex() - o2.getIndex();
			}
		});
		return  list;
	}

	/**
	 * Completes raw ORM objects in two passes: the first gathers ids and sets organization
	 * function numbers, the second attaches localized names.
	 */
	private static List<FlexProperty> convertFlexProperty(Object[] flexPropertyObject) {
		List<FlexProperty> list = new ArrayList<>(20);
		// An empty input returns at once, before the organization function and name queries run.
		if (flexPropertyObject.length == 0) {
			return list;
		}
		// Collects ids as "101,102," for the IN clause; the trailing comma is stripped in
		// selectFlexPropertyName.
		StringBuilder ids = new StringBuilder();
		// Loads the function id to number map once for the whole batch rather than per property.
		Map<Long, String> map = getOrgBizFuncList();
		for(Object obj : flexPropertyObject) {

			// Zero or null functions are skipped, leaving their number as read.
			ids.append(((FlexProperty)obj).getId()).append(',');
			Long orgFunc = ((FlexProperty)obj).getOrgFunc();

			if (isOutLog()) {
				log.info(String.format("FlexEntityMetaUtils - convertFlexProperty id:%d, getFlexField:%s, orgfuncid:%d, funcnumber:%s", ((FlexProperty)obj).getId(), ((FlexProperty)obj).getFlexField(), ((FlexProperty)obj).getOrgFunc(), ((FlexProperty)obj).getOrgFuncNumber()));
			}

			// 组织biz func取number
			if(orgFunc != null && orgFunc != 0L) {
				((FlexProperty)obj).setOrgFuncNumber(map.get(orgFunc));
			}
		}
		// Names for all properties are fetched in one query and keyed by property id.
		Map<Long, LocaleString> nameMap = selectFlexPropertyName(ids);
		for (Object obj : flexPropertyObject ) {				
			FlexProperty fp = (FlexProperty)obj;
			// A missing localized name is allowed only when a global name exists; otherwise it
			// throws with the id and current language. In the allowed case the name is set to
			// null.
			LocaleString name = nameMap.get(fp.getId());
			// 多语言名称和全局名称都为空时报错
			if (name == null && StringUtils.isBlank(fp.getGLName())) {
				throw new KDException(BosErrorCode.variableNotValid, String.format(ResManager.loadKDString("flex属性%1$s的当前语言%2$s对应的属性名为空。", "FlexEntityMetaUtils_5", "bos-entity-metadata" , new Object[0]), fp.getId(), RequestContext.get().getLang().toString()));
			}
			fp.setName(name);
			list.add(fp);
		}
		return list;
	}

	/**
	 * 获取BasedataProp所需的FlexEntityType
	 */
	public static FlexEntityType getBasedataPropFlexEntityType(String formNumber, String flexFieldKey, int flexTypeId, List<Long> propertyIds) {
		CreateFlexMetaArgs args = new CreateFlexMetaArgs(formNumber, flexFieldKey, flexTypeId, propertyIds);
		return getBasedataPropFlexEntityType(args);
	}

	/**
	 * 获取BasedataProp所需的FlexEntityType
	 */
	public static FlexEntityType getBasedataPropFlexEntityType(CreateFlexMetaArgs args) {
			return getFlexMeta(args);
	}

	/**
	 * The runtime class is named by RuntimeFlexMetaService. It needs a public constructor taking
	 * CreateFlexMetaArgs and a public no-argument getDataEntityType whose result is cast to
	 * FlexEntityType.
	 */
	private static FlexEntityType getFlexMeta(CreateFlexMetaArgs args) {
		Object ret = null;
		FlexEntityMeta flexEntityMeta = new FlexEntityMeta();
		flexEntityMeta.propertyIds = args.getPropertyIds();
		
		try {
			// 通过反射创建运行时弹性域元数据并取其实体类型
			RuntimeFlexMetaService service = (RuntimeFlexMetaService) ServiceFactory.getService(RuntimeFlexMetaService.class);
			String className = service.getRuntimeFlexMetaClassName();
			// Lookup failures (unknown class, missing method, security) end in the outer catch;
			// failures while building or invoking end in the inner one.
			Class<?> flexMeta = Class.forName(className);
			Method getDataEntityType = flexMeta.getMethod("getDataEntityType");

			try {
				Object flexMetaInstance = flexMeta.getConstructor(CreateFlexMetaArgs.class).newInstance(args);
				ret = getDataEntityType.invoke(flexMetaInstance);
				return (FlexEntityType) ret;
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| InstantiationException e) {
				// An InvocationTargetException usually has no message of its own, so the stack
				// trace text is used to keep the cause visible.
				String msg = e.getMessage();
				if (msg == null) {
					msg = ExceptionUtils.getExceptionStackTraceMessage(e);
				}
				throw new KDException(e, BosErrorCode.cannotLoadBeanClass, msg);
			}
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
			throw new KDException(e, BosErrorCode.cannotLoadBeanClass, e.getMessage());
		}
	}
	
	/**
	 * Builds keys as "form_flex_field", e.g. "bill" and "f" give "bill_flex_f".
	 */
	static String getCacheKey(String formKey, String flexFieldKey) {
		return String.format("%s_flex_%s", formKey, flexFieldKey);
	}

	/**
	 * Returns a map from property id to a LocaleString holding one entry per locale; empty ids
	 * give an empty map without querying.
	 */
	private static Map<Long, LocaleString> selectFlexPropertyName(StringBuilder ids) {
		if (ids.length() > 0) {
			// Drops the trailing comma: "101,102," becomes "in (101,102)".
			String sql = String.format("select FENTRYID, FLOCALEID, FNAME from T_BAS_FLEX_PROPERTY_L where FENTRYID in (%s) ", ids.toString().substring(0, ids.length() - 1));
			return DB.query(DBRoute.basedata, sql, null, new ResultSetHandler<Map<Long, LocaleString>>() {

				@Override
				public Map<Long, LocaleString> handle(ResultSet rs) throws SQLException {
					Map<Long, LocaleString> nameMap = new HashMap<>();
					// Rows for the same id share one LocaleString, each row adding its locale and
					// name.
					while (rs.next()) {
						Long flexPropId = rs.getLong(1);
						LocaleString name = nameMap.get(flexPropId);
						if (name == null) {
							name = new LocaleString();
							nameMap.put(flexPropId, name);
						}
						name.setItem(rs.getString(2), rs.getString(3));
					}
					return nameMap;
				}

			});
		}
		return new HashMap<>();
	}

	/**
	 * Maps each base-type business function id to its number, for setting organization function
	 * numbers.
	 */
	private static Map<Long, String> getOrgBizFuncList() {

		QFilter f1 = new QFilter("isbasetype", "=", "1");
		QFilter f3 = new QFilter("fnumber", "not in", new String[]{"14", "07"});
		QFilter[] filters = new QFilter[]{f1, f3};
		// The SQL text alone decides which rows are read: every row with FIsBaseType = '1'.
		String sql = "select fid, fnumber from t_ORG_BizList where FIsBaseType = '1'";
		return DB.query(DBRoute.basedata, sql, null, new ResultSetHandler<Map<Long, String>>() {

			@Override
			public Map<Long, String> handle(ResultSet rs) throws Exception {
				Map<Long, String> map = new HashMap<>(16);
				while (rs.next()) {
					Long id = rs.getLong(1);
					String number = rs.getString(2);
					map.put(id, number);
				}
				return map;
			}
		});
	}

}
