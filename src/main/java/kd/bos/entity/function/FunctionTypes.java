/*
 * Gathers the formula function groups and function types offered for forms from two built-in XML
 * resources, business-cloud and extension loaders, and per-language rows of t_meta_formdesign_l.
 * The built-in sets are cached in static fields, read first in zh_CN and topped up with the
 * current language by fillLocale. get() also caches one merged, copied set per account id and uses
 * loadedAccounts to merge database translations once per account and language. The caching methods
 * are synchronized on the class, and clearCache drops every cache. Instances also serve as the
 * Dcxml root entity holding the two lists, with loadedLangs recording which languages they were
 * filled for.
 */
package kd.bos.entity.function;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.utils.LocaleBuildUtils;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 可用函数类别集合
 */
@SdkPublic
public class FunctionTypes {
	/**
	 * Used as the fid filter when initAllBillFunctionTypes reads translated definitions from
	 * t_meta_formdesign_l.
	 */
	public static final String FUNCTION_TYPES_ID = "269QKQ0MGDHP";// 函数表单Id
	/**
	 * The leading slash makes Class.getResource resolve from the classpath root; a missing
	 * resource yields an empty set, not an error.
	 */
	public static final String FuncFile_BOS_Common = "/BOS_CommonFunctionTypes.xml"; // BOS的通用公式函数定义
	public static final String FuncFile_BOS_Bill = "/BOS_BillFunctionTypes.xml"; // BOS的表单公式函数定义
	
	/**
	 * Null until first use and after clearCache; getFromXml replaces them on each call, and
	 * getCommonFuncs and get(URL, boolean) hand out their entry objects directly.
	 */
	private static FunctionTypes sysCommonFunctionTypes = null;
	private static FunctionTypes sysBillFunctionTypes = null;
	/**
	 * One set per account, since each account's database rows and translations go into its own.
	 */
	private static Map<String, FunctionTypes> allBillFunctionTypes = new HashMap<>(8);
	/**
	 * Holds getLoadedCacheKey values whose account set has already taken this language's database
	 * rows, so get() tries mergeLocale at most once per pair until clearCache.
	 */
	private static Set<String> loadedAccounts = new HashSet<String>(20);
	/**
	 * Type descriptors for the root, group and function classes; every DcxmlSerializer here is
	 * built from this list.
	 */
	private static List<IDataEntityType> dts = new ArrayList<IDataEntityType>();

	static {
		dts.add(OrmUtils.getDataEntityType(FunctionTypes.class));
		dts.add(OrmUtils.getDataEntityType(FunctionGroup.class));
		dts.add(OrmUtils.getDataEntityType(FunctionType.class));
	}

	/**
	 * Both lists are returned live by their getters, and each aggregating method fills a new
	 * instance through addAll on them.
	 */
	private List<FunctionGroup> functionGroups = new ArrayList<FunctionGroup>();// 函数组集合
	private List<FunctionType> functionTypesList = new ArrayList<FunctionType>();// 函数类别集合

	/**
	 * 已经加载的语言
	 */
	private List<String> loadedLangs = new ArrayList<>(3);

	/**
	 * With caching on and a cached set, returns it after filling the current language in place if
	 * needed. Otherwise it reloads the resource from zh_CN, fills the current language, tags each
	 * entry as XML from app bos and replaces the static cache, so passing false always reloads.
	 */
	private static synchronized FunctionTypes getBosCommonFunctionTypes(boolean enableCache) {
		Lang lang = Lang.get();
		if (enableCache && null != sysCommonFunctionTypes) {
			if (sysCommonFunctionTypes.isLoaded(lang)) {
				return sysCommonFunctionTypes;
			}
			fillLocale(FuncFile_BOS_Common, sysCommonFunctionTypes, lang);

			return sysCommonFunctionTypes;
		}

		sysCommonFunctionTypes = loadDefaultFunctionTypes(FunctionTypes.FuncFile_BOS_Common);
		if (!sysCommonFunctionTypes.isLoaded(lang)) {
			fillLocale(FuncFile_BOS_Common, sysCommonFunctionTypes, Lang.get());
		}

		// 标记元数据的来源
		for (FunctionType bosFunc : sysCommonFunctionTypes.getFunctionTypes()) {
			// Only reloaded sets are tagged; the cached branch returns earlier, and the tags
			// remain on the same entry objects.
			bosFunc.setSrcType(OpDefinitionSource.XML);
			bosFunc.setSrcApp("bos");
		}

		return sysCommonFunctionTypes;
	}

	/**
	 * Same flow as getBosCommonFunctionTypes, applied to the bill resource and
	 * sysBillFunctionTypes.
	 */
	private static synchronized FunctionTypes getBosBillFunctionTypes(boolean enableCache) {
		Lang lang = Lang.get();
		if (enableCache && null != sysBillFunctionTypes) {
			if (sysBillFunctionTypes.isLoaded(lang)) {
				return sysBillFunctionTypes;
			}
			fillLocale(FuncFile_BOS_Bill, sysBillFunctionTypes, lang);

			return sysBillFunctionTypes;
		}

		sysBillFunctionTypes = loadDefaultFunctionTypes(FunctionTypes.FuncFile_BOS_Bill);
		if (!sysBillFunctionTypes.isLoaded(lang)) {
			fillLocale(FuncFile_BOS_Bill, sysBillFunctionTypes, Lang.get());
		}
		// 标记元数据的来源
		for (FunctionType bosFunc : sysBillFunctionTypes.getFunctionTypes()) {
			bosFunc.setSrcType(OpDefinitionSource.XML);
			bosFunc.setSrcApp("bos");
		}
		return sysBillFunctionTypes;
	}

	/**
	 * 给属性值的默认语言版本填充其他所有语言项的值
	 */
	private static void fillWithDefault(LocaleString localeStr) {
		if (null == localeStr) {
			return;
		}
		// Overwrites each language's item, including items already set, with the default-language
		// item: a default item of "Sum" becomes the item for every Lang value.
		String defaultLocale = Lang.defaultLang().toString();
		String defaultValue = localeStr.getItem(defaultLocale);
		Lang[] supportLanguages = Lang.values();
		for (Lang lang : supportLanguages) {
			localeStr.put(lang.toString(), defaultValue);
		}
	}

	/**
	 * Loads a caller-supplied file without caching. It is read once in the default language, and
	 * names and descriptions are then spread to all languages by fillWithDefault, so the result is
	 * marked loaded for the default language only. A null URL gives an empty set, and a parse
	 * failure is rethrown as RuntimeException.
	 */
	private static FunctionTypes loadFunctionTypesBy(URL url) {
		if (null == url) {
			return new FunctionTypes();
		}

		DcxmlSerializer ser = new DcxmlSerializer(dts);
		String defaultLocale = Lang.defaultLang().toString();
		ser.getBinder().setLCId(defaultLocale);

		Document doc;
		try {
			doc = LocaleBuildUtils.getSaxReader().read(url);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}

		String fileName = url.getFile() == null ? "" : url.getFile();
		LocaleBuildUtils.replaceLocaleVars(fileName, doc, defaultLocale);

		FunctionTypes functionTypes = (FunctionTypes) ser.deserialize(doc, null);

		for (FunctionGroup functionGroup : functionTypes.getFunctionGroups()) {
			fillWithDefault(functionGroup.getName());
		}

		for (FunctionType functionType : functionTypes.getFunctionTypes()) {
			fillWithDefault(functionType.getName());
			fillWithDefault(functionType.getDesc());
		}

		functionTypes.setLoaded(Lang.defaultLang());

		return functionTypes;
	}

	private static FunctionTypes loadDefaultFunctionTypes(String fileName) {
		return loadLocaleFunctionTypes(fileName, Lang.zh_CN);
	}

	/**
	 * Resolves locale variables and binds values for lang only, then marks the result loaded for
	 * lang; a missing resource returns an empty set with no language marked.
	 */
	private static FunctionTypes loadLocaleFunctionTypes(String fileName, Lang lang) {
		URL url = FunctionTypes.class.getResource(fileName);
		if (url == null) {
			return new FunctionTypes();
		}
		String langStr = lang.toString();
		Document doc;
		try {
			doc = LocaleBuildUtils.getSaxReader().read(url);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
		LocaleBuildUtils.replaceLocaleVars(fileName, doc, langStr);
		DcxmlSerializer ser = new DcxmlSerializer(dts);
		ser.getBinder().setLCId(langStr);
		FunctionTypes functionTypes = (FunctionTypes) ser.deserialize(doc, null);
		functionTypes.setLoaded(lang);
		return functionTypes;
	}

	/**
	 * Copies lang's non-blank names and descriptions from a freshly read copy of the resource into
	 * the entries of functionTypes with matching ids; other items stay as they are. The target is
	 * marked loaded even when nothing matched, so the resource is read at most once per language
	 * for an instance.
	 */
	private static void fillLocale(String fileName, FunctionTypes functionTypes, Lang lang) {
		if (functionTypes == null || functionTypes.isLoaded(lang)) {
			return;
		}
		Map<String, FunctionGroup> groupMap = new HashMap<>(functionTypes.getFunctionGroups().size());
		Map<String, FunctionType> functionTypeMap = new HashMap<>(functionTypes.getFunctionTypes().size());
		for (FunctionGroup group : functionTypes.getFunctionGroups()) {
			groupMap.put(group.getId(), group);
		}
		for (FunctionType type : functionTypes.getFunctionTypes()) {
			functionTypeMap.put(type.getId(), type);
		}
		FunctionTypes locale = loadLocaleFunctionTypes(fileName, lang);
		for (FunctionGroup group : locale.getFunctionGroups()) {
			String localeV = group.getName() == null ? null : group.getName().getItem(lang.toString());
			if (groupMap.get(group.getId()) == null || group.getName() == null || StringUtils.isBlank(localeV)) {
				continue;
			}
			groupMap.get(group.getId()).getName().setItem(lang.toString(), localeV);
		}
		for (FunctionType type : locale.getFunctionTypes()) {
			String localeName = type.getName() == null ? null : type.getName().getItem(lang.toString());
			String localeDesc = type.getDesc() == null ? null : type.getDesc().getItem(lang.toString());
			if (functionTypeMap.get(type.getId()) != null && type.getName() != null
					&& StringUtils.isNotBlank(localeName)) {
				functionTypeMap.get(type.getId()).getName().setItem(lang.toString(), localeName);
			}
			if (functionTypeMap.get(type.getId()) != null && type.getDesc() != null
					&& StringUtils.isNotBlank(localeDesc)) {
				functionTypeMap.get(type.getId()).getDesc().setItem(lang.toString(), localeDesc);
			}
		}
		functionTypes.setLoaded(lang);
	}

	/**
	 * 清除元数据管理的元数据缓存
	 */
	public synchronized static void clearCache() {
		// Emptying loadedAccounts along with the other caches makes the next get() rebuild from
		// XML, the business-cloud loader and the database.
		allBillFunctionTypes.clear();
		loadedAccounts.clear();
		sysCommonFunctionTypes = null;
		sysBillFunctionTypes = null;
		ExtFuncTypesLoader.clearCache();
	}

	/**
	 * 获取元数据管理的“可用函数”
	 */
	public synchronized static FunctionTypes get() {

		// The cached account set is used as is for zh_CN or a language it is already marked for.
		// Otherwise this language's database translations are merged once, tracked by
		// loadedAccounts, and later calls reuse whatever that merge produced.
		FunctionTypes source;
		FunctionTypes accountFunctionTypes = allBillFunctionTypes.get(getAccountId());
		if (accountFunctionTypes != null) {
			if (Lang.get() != Lang.zh_CN && !accountFunctionTypes.isLoaded(Lang.get())) {
				if (loadedAccounts.contains(getLoadedCacheKey())) { // 本账户已载入来自t_meta_formdesign_l的多语数据
					source = accountFunctionTypes;
				} else {
					mergeLocale(accountFunctionTypes, Lang.get());
					loadedAccounts.add(getLoadedCacheKey());

					source = accountFunctionTypes;
				}
			} else {
				source = accountFunctionTypes;
			}

		} else {
			// 取得BOS公式和业务云平台公式
			accountFunctionTypes = initAllBillFunctionTypes();
			// A new set has already read this language's database rows, so its key is recorded to
			// skip mergeLocale later.
			allBillFunctionTypes.put(getAccountId(), accountFunctionTypes);
			loadedAccounts.add(getLoadedCacheKey());

			source = accountFunctionTypes;
		}

		// A new container is returned on each call, so adding to its lists leaves the cache
		// intact, but the entries are the cached objects.
		FunctionTypes functionTypes = new FunctionTypes();
		functionTypes.getFunctionGroups().addAll(source.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(source.getFunctionTypes());

		// 从扩展元数据的插件中加载自定义表单公式
		FunctionTypes extBillFuncTypes = ExtFuncTypesLoader.loadExtBillFuncTypes();
		// Extension functions are appended per call and do not enter allBillFunctionTypes.
		functionTypes.getFunctionGroups().addAll(extBillFuncTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(extBillFuncTypes.getFunctionTypes());

		return functionTypes;

	}

	/**
	 * Builds a second full set through initAllBillFunctionTypes, which reads this language's
	 * database rows, and copies its non-blank names and descriptions into main's entries by id. It
	 * copies nothing when main has no function types or when the second set is not marked loaded
	 * for lang, for example when its first function has equal zh_CN and lang names. main itself is
	 * not marked loaded here.
	 */
	private static void mergeLocale(FunctionTypes main, Lang lang) {
		if (main.getFunctionTypes().isEmpty()) {
			return;
		}
		String langStr = lang.toString();
		FunctionTypes localeObj = initAllBillFunctionTypes();
		if (!localeObj.isLoaded(lang)) {
			return;
		}
		Map<String, FunctionType> mainTypes = new HashMap<>(10);
		Map<String, FunctionGroup> mainGroups = new HashMap<>(10);
		for (FunctionType type : main.getFunctionTypes()) {
			mainTypes.put(type.getId(), type);
		}
		for (FunctionGroup group : main.getFunctionGroups()) {
			mainGroups.put(group.getId(), group);
		}
		for (FunctionGroup localeGrp : localeObj.getFunctionGroups()) {
			if (localeGrp.getName() == null || StringUtils.isBlank(localeGrp.getName().getItem(langStr))) {
				continue;
			}
			String groupId = localeGrp.getId();
			FunctionGroup mainGrp = mainGroups.get(groupId);
			if (mainGrp == null) {
				continue;
			}
			// A group or type with no name, or a type with no description, gets a LocaleString
			// built from its id before the translated item is set.
			if (mainGrp.getName() == null) {
				mainGrp.setName(new LocaleString(groupId));
			}
			mainGrp.getName().setItem(langStr, localeGrp.getName().getItem(langStr));
		}
		for (FunctionType localeType : localeObj.getFunctionTypes()) {
			String typeId = localeType.getId();
			FunctionType mainType = mainTypes.get(typeId);
			if (mainType == null) {
				continue;
			}
			if (mainType.getName() == null) {
				mainType.setName(new LocaleString(typeId));
			}
			if (mainType.getDesc() == null) {
				mainType.setDesc(new LocaleString(typeId));
			}
			if (localeType.getName() != null && StringUtils.isNotBlank(localeType.getName().getItem(langStr))) {
				mainType.getName().setItem(langStr, localeType.getName().getItem(langStr));
			}
			if (localeType.getDesc() != null && StringUtils.isNotBlank(localeType.getDesc().getItem(langStr))) {
				mainType.getDesc().setItem(langStr, localeType.getDesc().getItem(langStr));
			}
		}

	}

	/**
	 * The key is the account id, an underscore and Lang.get().toString(), which gives one key per
	 * account and language.
	 */
	private static String getLoadedCacheKey() {
		String lang = Lang.get().toString();
		return getAccountId() + "_" + lang;
	}

	/**
	 * Without a request context the id is an empty string, so all such calls share one cache
	 * entry.
	 */
	private static String getAccountId() {
		RequestContext rc = RequestContext.get();
		return rc == null ? "" : rc.getAccountId();
	}

	/**
	 * 加载表单公式和业务云平台公式（其多语env公式也能被加载）
	 */
	private static FunctionTypes initAllBillFunctionTypes() {
		FunctionTypes functionTypes = new FunctionTypes();

		// 加载内置的表单公式
		FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(true);
		functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());

		// 加载内置的业务公式
		FunctionTypes sysBillFunctionTypes = getBosBillFunctionTypes(true);
		functionTypes.getFunctionGroups().addAll(sysBillFunctionTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(sysBillFunctionTypes.getFunctionTypes());

		// 加载动态元数据的业务公式
		FunctionTypes bizBillFuncTypes = BillFuncTypesLoader.loadBizCloudFuncTypes();
		functionTypes.getFunctionGroups().addAll(bizBillFuncTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(bizBillFuncTypes.getFunctionTypes());
		// The entries above are shared with the XML and business-cloud caches of every account, so
		// this account's database rows and translations go into copies of them.
		functionTypes.getFunctionGroups().replaceAll(FunctionTypes::copyOf);
		functionTypes.getFunctionTypes().replaceAll(FunctionTypes::copyOf);

		// 将多语言版本的自定义公式加载到List<Map<String,String>>中，格式为：字段名-具体值
		final String sql = "select flocaleid,fdata from t_meta_formdesign_l where fid = '" + FUNCTION_TYPES_ID + "'";
		List<Map<String, String>> xmlList = new ArrayList<>();
		DB.query(DBRoute.meta, sql, rs -> {
			while (rs.next()) {
				final String localeId = rs.getString("flocaleid");
				if (StringUtils.equals(Lang.get().toString(), localeId)) { // 只加载当前语言的数据
					Map<String, String> map = new HashMap<>();
					map.put("lcid", rs.getString("flocaleid"));
					map.put("xml", rs.getString("fdata"));
					xmlList.add(map);
				}
			}
			return xmlList;
		});

		if (xmlList.size() > 0) {
			DcxmlSerializer ser = new DcxmlSerializer(dts);
			// LocaleFunctionBinder skips localized values that already differ from zh_CN, so
			// translations already present win over database rows for those properties.
			ser.setBinder(new LocaleFunctionBinder(false, dts));
			for (Map<String, String> map : xmlList) {
				ser.getBinder().setLCId(map.get("lcid"));
				ser.deserializeFromString(map.get("xml"), functionTypes); // 反序列化到已加载的公式集合中
			}
		}

		// zh_CN is always marked. Another language is marked only when the first function's name
		// differs between zh_CN and that language: "X" and "Y" mark it, two equal items do not.
		// Only the first function is checked.
		functionTypes.setLoaded(Lang.zh_CN);
		if (Lang.zh_CN != Lang.get() && !functionTypes.getFunctionTypes().isEmpty()) {
			FunctionType first = functionTypes.getFunctionTypes().get(0);
			ILocaleString localeName = first.getName();
			if (localeName != null && !StringUtils.equals(localeName.getItem(Lang.zh_CN.toString()),
					localeName.getItem(Lang.get().toString()))) {
				functionTypes.setLoaded(Lang.get());
			}
		}
		return functionTypes;
	}

	/**
	 * Carries id, name, seq, visible and expend over to a new group, passing the name through
	 * LocaleString.fromMap.
	 */
	private static FunctionGroup copyOf(FunctionGroup group) {
		FunctionGroup copy = new FunctionGroup();
		copy.setId(group.getId());
		copy.setName(group.getName() == null ? null : LocaleString.fromMap(group.getName()));
		copy.setSeq(group.getSeq());
		copy.setVisible(group.isVisible());
		copy.setExpend(group.isExpend());
		return copy;
	}

	/**
	 * Carries every field over to a new instance, passing name and description through
	 * LocaleString.fromMap.
	 */
	private static FunctionType copyOf(FunctionType type) {
		FunctionType copy = new FunctionType();
		copy.setId(type.getId());
		copy.setName(type.getName() == null ? null : LocaleString.fromMap(type.getName()));
		copy.setDef(type.getDef());
		copy.setReturnType(type.getReturnType());
		copy.setGroupId(type.getGroupId());
		copy.setDesc(type.getDesc() == null ? null : LocaleString.fromMap(type.getDesc()));
		copy.setRunClass(type.getRunClass());
		copy.setSettingFormId(type.getSettingFormId());
		copy.setSeq(type.getSeq());
		copy.setSrcType(type.getSrcType());
		copy.setSrcApp(type.getSrcApp());
		return copy;
	}

	/**
	 * Binder for the database rows in initAllBillFunctionTypes; zhLang is fixed to the zh_CN
	 * string.
	 */
	private static class LocaleFunctionBinder extends ListDcxmlBinder {
		private String zhLang = Lang.zh_CN.toString();

		public LocaleFunctionBinder(boolean ignoreCase, Iterable<IDataEntityType> dts) {
			super(ignoreCase, dts);
		}

		/**
		 * 默认实现中，如果该typeKey存在则会覆盖先前的数据，假如中文值不为空，且与当前语言的值不同，则忽略
		 */
		@Override
		public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity) {
			// For a LocaleString property of a group or function, the read is skipped when the
			// current value has a zh_CN item that differs from its item in the binder's language.
			// zh_CN "X" with "Y" in that language is kept, and "X" in both lets the row overwrite
			// it. Other properties go through the default read.
			boolean ignore = false;
			if (entity instanceof FunctionGroup || entity instanceof FunctionType) {
				if (property.getPropertyType() == LocaleString.class) {
					Object localeString = property.getValue(entity);
					if (localeString instanceof LocaleString
							&& ((LocaleString) localeString).getItem(zhLang) != null
							&& !StringUtils.equals(((LocaleString) localeString).getItem(zhLang),
									((LocaleString) localeString).getItem(getLCId()))) {
						ignore = true; // 如果这个localeStr项已存在此本地化值，则忽略此次读值。
					}
				}
			}
			if (ignore) {
				return true;
			} else {
				return super.readSimpleProperty(property, propElement, entity);
			}
		}
	}

	/**
	 * <p>
	 * Get all method and formula from entity metadata xml file
	 * </p>
	 * 
	 * @return FunctionTypes
	 */
	public synchronized static FunctionTypes getFromXml() {
		// Passing false reloads both built-in resources and replaces their caches, and the
		// business-cloud loader runs without its cache. No database rows or extension functions
		// are added, and entries are not copied.
		FunctionTypes functionTypes = new FunctionTypes();
		// 加载内置的表单公式
		FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(false);
		functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());

		// 加载内置的动态表单公式
		FunctionTypes sysBillFunctionTypes = getBosBillFunctionTypes(false);
		functionTypes.getFunctionGroups().addAll(sysBillFunctionTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(sysBillFunctionTypes.getFunctionTypes());

		// 加载动态元数据的表单公式
		FunctionTypes bizBillFuncTypes = BillFuncTypesLoader.loadBizCloudFuncTypesNoCache();
		functionTypes.getFunctionGroups().addAll(bizBillFuncTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(bizBillFuncTypes.getFunctionTypes());

		return functionTypes;
	}
	
	/**
	 * Returns cached common entries plus extension common functions, with no bill functions or
	 * database rows.
	 */
	public synchronized static FunctionTypes getCommonFuncs(){
		FunctionTypes functionTypes = new FunctionTypes();
		// 加载内置的表单公式
		FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(true);
		functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());

		// 从扩展元数据的插件中加载自定义表单公式
		FunctionTypes extCommonFuncTypes = ExtFuncTypesLoader.loadExtCommonFuncTypes();
		functionTypes.getFunctionGroups().addAll(extCommonFuncTypes.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(extCommonFuncTypes.getFunctionTypes());
		return functionTypes;
	}

	/**
	 * Optionally starts with the cached common entries, then appends a caller file loaded
	 * uncached. A null URL returns only the common part, which is empty when
	 * needIncludeBosFunctions is false. Any failure while loading is wrapped in a KDException
	 * naming the file.
	 */
	public synchronized static FunctionTypes get(URL xmlUrl, boolean needIncludeBosFunctions) {
		FunctionTypes functionTypes = new FunctionTypes();
		// 加载内置的表单公式
		if (needIncludeBosFunctions) {
			FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(true);
			functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
			functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());
		}

		if (null == xmlUrl) {
			return functionTypes;
		}
		// 加载动态表单的卡片公式
		try {
			FunctionTypes customFunctionTypes = loadFunctionTypesBy(xmlUrl);

			functionTypes.getFunctionGroups().addAll(customFunctionTypes.getFunctionGroups());
			functionTypes.getFunctionTypes().addAll(customFunctionTypes.getFunctionTypes());

			return functionTypes;

		} catch (Throwable exp) {
			throw new KDException(exp, BosErrorCode.bOS,
					new Object[] { String.format(
							ResManager.loadKDString("读取并解析资源文件出错：%s", "FunctionTypes_1", "bos-entity-metadata"),
							xmlUrl.getFile()) });
		}
	}

	/**
	 * 解析Dcxml字符串并转换成Function对象，用于查询特殊Function的定义和定义来源
	 */
	public static FunctionTypes get(String xml) {
		DcxmlSerializer ser = new DcxmlSerializer(dts);
		FunctionTypes functionTypes = (FunctionTypes) ser.deserializeFromString(xml, null);
		return functionTypes;
	}

	/**
	 * 把Function对象转换成Dcxml字符串，用于对Function对象的定义进行持久化
	 */
	public static String serializeToXML(FunctionTypes functionTypes) {
		// Uses the same type descriptors that get(String) reads with.
		DcxmlSerializer ser = new DcxmlSerializer(dts);
		String xml = ser.serializeToString(functionTypes, null);
		return xml;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FunctionGroup.class)
	public List<FunctionGroup> getFunctionGroups() {
		return functionGroups;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FunctionType.class)
	public List<FunctionType> getFunctionTypes() {
		return functionTypesList;
	}

	/**
	 * A null language counts as loaded, so callers skip filling for it.
	 */
	public boolean isLoaded(Lang lang) {
		if (lang == null) {
			return true;
		}
		return loadedLangs.contains(lang.toString());
	}

	/**
	 * Ignores null and repeats, so each language string is held once.
	 */
	public void setLoaded(Lang lang) {
		if (lang != null && !loadedLangs.contains(lang.toString())) {
			loadedLangs.add(lang.toString());
		}
	}

}
