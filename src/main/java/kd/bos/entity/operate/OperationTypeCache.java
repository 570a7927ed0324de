/*
 * Caches operation type definitions gathered from three sources: per-cloud XML resources on the
 * class path, the t_bas_operation tables, and the enabled rows of the t_dm_operation tables.
 * loadFromXml, loadFromDB and loadEXTFromDB each keep their own static cache and are synchronized
 * on the class, and getOpTypeMap indexes the XML entries by id. loadAll concatenates the three
 * lists in that order, and LoadSingle searches the same order and returns the first hit. The XML
 * and DB lists are reloaded after the ten-minute window kept by OperationTypes, while
 * loadEXTFromDB does no age check of its own; resetCache drops all of them.
 */
package kd.bos.entity.operate;

import java.net.URL;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.consts.BOSExtPackage;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.utils.LocalMemroyCacheUtil;
import kd.bos.utils.LocaleBuildUtils;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

@SdkPublic
/**
 * 功能操作元数据缓存类
 */
public class OperationTypeCache {
    private final static Log log = LogFactory.getLog(OperationTypeCache.class);
    private static final String OP_RREFIX = "OperationType_";
    private static final String OP_ENDSUFFIX = ".xml";
    private static final String EXTOPTYPESFROMDBCACHE = "extOpTypesFromDB";
    /**
     * Entity types handed to every DcxmlSerializer so it can bind the XML root to OperationTypes
     * and its items to OperationType.
     */
    private static List<IDataEntityType> dts;

    static {
        dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(OperationTypes.class));
        dts.add(OrmUtils.getDataEntityType(OperationType.class));
    }

    /**
     * Merged XML definitions of all clouds; rebuilt by loadFromXml when null or expired, with
     * further languages merged in place later.
     */
    private static OperationTypes cacheOpTypes;
    /**
     * Id index over cacheOpTypes; set to null whenever the XML list is rebuilt, then rebuilt
     * lazily by getOpTypeMap.
     */
    private static Map<String, OperationType> cacheOpTypeMap;
    /**
     * DB definitions keyed by account id plus "." plus language, so each account and language gets
     * its own list.
     */
    private static Map<String, OperationTypes> opTypesFromDB = new HashMap<>();
    /**
     * The left join keeps operations with no matching app; FAppNumber is then null.
     */
    private static final String SQL_OPERATION = "SELECT a.FID, a.FKey, a.FName, a.FOperationType, a.FType, a.FModelType, a.FWebClass, a.FClass, a.FBizApp, b.FNumber as FAppNumber from t_bas_operation a left join t_meta_bizapp b on (a.FBizApp = b.FId)";
    private static final String SQL_OPERATION_LANG = "SELECT FID, FLOCALEID, FNAME from T_BAS_OPERATION_L";

    /**
     * Two parameters in order: the locale id for the name and description row, then the enable
     * flag. Because of the join with t_dm_operationapp, an operation linked to several apps comes
     * back as several rows sharing one fid.
     */
    private static final String SQL_EXT_OPERATION = "select a.fid, a.fnumber, a.fapplicationrange, a.fformid, a.fmodelnumber, a.fisv, a.fformserviceclass, a.fopserviceclass, a.fwebapiclass, b.fname, b.fdesc, d.fnumber as appnumber from t_dm_operation a left join t_dm_operation_L b on b.FId=a.FId AND b.FLocaleId=? LEFT JOIN t_dm_operationapp c ON c.FId=a.FId LEFT JOIN t_meta_bizapp d ON d.FId=c.FBasedataId where a.fenable = ?";

    /**
     * Drops every cache so the next call of any loader reads XML and database again; the XML id
     * map is nulled too, so LoadSingle cannot serve entries from the old list.
     */
    public static void resetCache() {
        cacheOpTypes = null;
        cacheOpTypeMap = null;
        opTypesFromDB.clear();
        LocalMemroyCacheUtil.clear(EXTOPTYPESFROMDBCACHE);
    }

    /**
     * 加载所有操作：依次追加XML配置、数据库及扩展数据库中定义的操作
     *
     * @return 合并的操作列表
     */
    public static OperationTypes loadAll() {
        // A new list is built on each call, so removing entries from it, as the filtering overload
        // does, leaves the cached lists untouched; the OperationType objects themselves are shared
        // with the caches.
        OperationTypes opTypes = new OperationTypes();
        opTypes.getOpTypes().addAll(loadFromXml().getOpTypes());
        opTypes.getOpTypes().addAll(loadFromDB().getOpTypes());
        opTypes.getOpTypes().addAll(loadEXTFromDB().getOpTypes());
        return opTypes;
    }

    /**
     * 从新的数据库操作入口加载操作
     *
     * @return OperationTypes
     */
    private static synchronized OperationTypes loadEXTFromDB() {
        // The language is captured before the cache lookup; the cached extension lists are kept
        // per account and language until resetCache.
        String lang = Lang.get().toString();
        String cacheKey = CacheKeyUtil.getAcctId() + "." + lang;
        // The map stored under EXTOPTYPESFROMDBCACHE is created once and filled in place, so
        // entries added below become visible through the shared cache without another put.
        @SuppressWarnings("unchecked")
        Map<String, OperationTypes> extCache = (Map<String, OperationTypes>) LocalMemroyCacheUtil.get(EXTOPTYPESFROMDBCACHE);
        if (null == extCache) {
            extCache = new HashMap<>();
            LocalMemroyCacheUtil.put(EXTOPTYPESFROMDBCACHE, extCache);
        }
        // A hit is returned with no isCacheOverTime check, unlike loadFromDB.
        OperationTypes opTypes = extCache.get(cacheKey);
        if (null != opTypes) {
            return opTypes;
        }

        SqlParameter langParam = new SqlParameter(Types.VARCHAR, lang);
        // Only definitions with fenable = '1' are read.
        SqlParameter enable = new SqlParameter(Types.CHAR, "1");
        SqlParameter[] parameters = {langParam, enable};
        List<OperationType> opTypeList = new ArrayList<>();
        try {
            opTypeList = DB.query(DBRoute.meta, SQL_EXT_OPERATION, parameters, rs -> {
                // Rows are grouped by fid: the first row for an id builds the OperationType, and
                // later rows only contribute extra app numbers.
                Map<String, OperationType> map = new HashMap<>(32);
                while (rs.next()) {
                    String fid = rs.getString("fid");
                    if (!map.containsKey(fid)) {
                        OperationType opType = new OperationType();
                        opType.setId(rs.getString("fnumber"));
                        opType.setSettingFormId(rs.getString("fformid"));
                        opType.setModelType(rs.getString("fmodelnumber"));
                        String fname = rs.getString("fname");
                        LocaleString name = new LocaleString(lang, fname);
                        opType.setName(name);
                        String fdesc = rs.getString("fdesc");
                        LocaleString desc = new LocaleString(lang, fdesc);
                        opType.setDesc(desc);
                        opType.setFormServiceClass(rs.getString("fformserviceclass"));
                        opType.setOpServiceClass(rs.getString("fopserviceclass"));
                        opType.setWebApiClass(rs.getString("fwebapiclass"));
                        opType.setAppliedRange(rs.getInt("fapplicationrange"));
                        opType.setAppliedAppNumbers(rs.getString("appnumber"));
                        opType.setSrcType(OpDefinitionSource.DM_EXT);
                        // srcApp takes the first row's app number only; numbers merged from later
                        // rows do not reach it.
                        opType.setSrcApp(opType.getAppliedAppNumbers());
                        map.put(fid, opType);
                    } else {
                        OperationType opType = map.get(fid);
                        int fapplicationrange = rs.getInt("fapplicationrange");
                        // 同一操作关联多个应用时，合并应用编码
                        switch (fapplicationrange) {
                            // Example: fid 7 linked to apps FI and HR arrives as two rows, and the
                            // second row appends to give "FI,HR". With any other range, only the
                            // first row's number is kept.
                            case 1:
                                String appNumbers = opType.getAppliedAppNumbers() + "," + rs.getString("appnumber");
                                opType.setAppliedAppNumbers(appNumbers);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The order follows HashMap iteration, not SQL row order.
                List<OperationType> list = new ArrayList<>(map.size());
                list.addAll(map.values());
                return list;
            });
        } catch (Exception e) {
            // On failure the error is logged, and the empty list below is what gets cached for
            // this key.
            log.error("operation loadEXTFromDB error:", e);
        }

        opTypes = new OperationTypes();
        opTypes.getOpTypes().addAll(opTypeList);
        extCache.put(cacheKey, opTypes);
        return opTypes;
    }

    /**
     * 加载所有操作，并按模型类型、应用范围及启用状态进行过滤
     *
     * @return 过滤后的操作列表
     */
    @Deprecated
    public static OperationTypes loadAll(String modelType, String appNumber, String entityNumber) {
        // Filters the fresh list built by loadAll, so removals never reach the caches.
        OperationTypes opTypes = loadAll();

        // Walks backwards so that removing index i does not shift entries still to be visited.
        for (int i = opTypes.getOpTypes().size() - 1; i >= 0; i--) {
            OperationType opType = opTypes.getOpTypes().get(i);
            boolean isMyDish = true;
            // Range 1 is matched against the app number list and range 3 against the entity
            // number; any other range, such as the global 0, passes this step.
            switch (opType.getAppliedRange()) {
                case 1:
                    isMyDish = isMyDish && isMyDish(opType.getAppliedAppNumbers(), appNumber);
                    break;
                case 3:
                    isMyDish = isMyDish && isMyDish(opType.getAppliedEntityNumber(), entityNumber);
                    break;
            }
            // A blank model type on either side passes, because isMyDish accepts a blank on either
            // side; disabled entries are removed in any case.
            isMyDish = isMyDish && isMyDish(opType.getModelType(), modelType);
            isMyDish = isMyDish && !opType.isDisable();
            if (!isMyDish) {
                opTypes.getOpTypes().remove(i);
            }
        }
        return opTypes;
    }

    /**
     * 取单个操作的定义数据
     *
     * @param opTypeId 操作类型id
     * @return 操作定义，不存在时返回null
     */
    public static OperationType LoadSingle(String opTypeId) {
        // The XML index is a HashMap, so this first step matches ids case-sensitively, while the
        // two DB steps below ignore case.
        Map<String, OperationType> opTypeMap = getOpTypeMap();
        //1 如果在xml中有定义
        if (opTypeMap.containsKey(opTypeId)) {
            return opTypeMap.get(opTypeId);
        }

        //2 如果在数据库中有定义
        OperationTypes opTypes = loadFromDB();
        for (OperationType opType : opTypes.getOpTypes()) {
            if (StringUtils.equalsIgnoreCase(opType.getId(), opTypeId)) {
                return opType;
            }
        }

        //3 如果在新的DB增加的里面存在
        OperationTypes extOpTypes = loadEXTFromDB();
        for (OperationType opType : extOpTypes.getOpTypes()) {
            if (StringUtils.equalsIgnoreCase(opType.getId(), opTypeId)) {
                return opType;
            }
        }

        // Reached only when none of the three sources defines the id.
        return null;
    }


    /**
     * 加载元数据中基础资料的操作列表，此列表表示操作本身对应于基础资料，但具体操作方法是各基础资料自己实现的。
     * 1. 数据来源：基础资料操作都是在XML中定义
     * 2. 加载规则定义为：XML中定义操作的应用范围为全局，且操作的实现类（FOperServiceClass）不为空
     *
     * @return 操作id集合
     */
    public static Set<String> loadPublicEntityOpTypes() {
        Set<String> opTypeIds = new HashSet<>();
        OperationTypes opTypes = loadFromXml();
        for (OperationType opType : opTypes.getOpTypes()) {
            // Needs range 0 and a non-blank operation service class; only the XML list is
            // consulted, not the DB sources.
            if (opType.getAppliedRange() == 0 && StringUtils.isNotBlank(opType.getOpServiceClass())) {
                opTypeIds.add(opType.getId());
            }
        }
        return opTypeIds;
    }


    /**
     * 判断是否是基础资料的操作id。
     *
     * @param opTypeId 操作类型id
     * @return true-是实体的操作id
     */
    public static boolean isEntityOperation(String opTypeId) {
        OperationType opType = LoadSingle(opTypeId);
        // Searches all three sources through LoadSingle; an unknown id gives false.
        return opType != null && StringUtils.isNotBlank(opType.getOpServiceClass());
    }


    private static synchronized OperationTypes loadFromXml() {
        // Full reload from XML when nothing is cached or the list is past its ten-minute window;
        // otherwise only a current language not yet merged in is filled.
        if (null == cacheOpTypes || cacheOpTypes.isCacheOverTime()) {
            cacheOpTypes = new OperationTypes();
            // Nulls the id index so getOpTypeMap rebuilds it from the new list.
            cacheOpTypeMap = null;
            List<String> notExistCloudNumbers = new ArrayList<>(200);
            //存在操作的应用以及操作列表
            List<String> existCloudNumbers = new ArrayList<>(100);
            List<String> typeNames = new ArrayList<>(10);
            String[] cloudNumbers = BOSExtPackage.getExtPackageNumbers();
            // Each cloud's default-language file is read; a failure in one cloud is logged and the
            // other clouds still load.
            for (String cloudNumber : cloudNumbers) {
                try {
                    OperationTypes types = loadDefLangFromXml(cloudNumber);
                    cacheOpTypes.getOpTypes().addAll(types.getOpTypes());
                    if (!types.getOpTypes().isEmpty()) {
                        // typeNames is reused across clouds, so it is cleared before collecting
                        // this cloud's ids for the log line.
                        typeNames.clear();
                        for (OperationType opType : types.getOpTypes()) {
                            typeNames.add(opType.getId());
                            opType.setSrcType(OpDefinitionSource.XML);
                            opType.setSrcApp(cloudNumber);
                        }
                        existCloudNumbers.add(String.format("%s:[%s]", cloudNumber, StringUtils.join(typeNames.toArray(), ",")));
                    } else {
                        notExistCloudNumbers.add(cloudNumber);
                    }
                } catch (Throwable exp) {
                    log.error(exp);
                }
            }
            // The default texts are zh_CN, so that language counts as loaded; any other current
            // language gets its texts merged on top right away.
            cacheOpTypes.setLoaded(Lang.zh_CN);
            Lang currentLang = Lang.get();
            if (currentLang != Lang.zh_CN) {
                fillXmlLocaleRes(cacheOpTypes, cloudNumbers, currentLang);
            }
            log.info(String.format("操作读取完毕：[%s]; 无操作的应用: [%s]", StringUtils.join(existCloudNumbers.toArray(), ","), StringUtils.join(notExistCloudNumbers.toArray(), ",")));
        } else if (!cacheOpTypes.isLoaded(Lang.get())) {
            // 缓存未过期但当前语言的资源尚未加载
            fillXmlLocaleRes(cacheOpTypes, BOSExtPackage.getExtPackageNumbers(), Lang.get());
        }
        return cacheOpTypes;
    }

    /**
     * 填充XML中的操作本地化资源
     */
    private static void fillXmlLocaleRes(OperationTypes defOpTypes, String[] cloudNumbers, Lang lang) {
        // For each cloud, the language-specific XML is read, and its non-blank name and
        // description texts for lang are copied by id onto the matching entries of defOpTypes.
        for (String cloudNumber : cloudNumbers) {
            try {
                OperationTypes localeTypes = loadFromXml(cloudNumber, lang);
                // The index spans the entries of every cloud and is rebuilt for each cloud; with
                // duplicate ids the later entry wins.
                Map<String, OperationType> typeMap = new HashMap<>(16);
                for (OperationType type : defOpTypes.getOpTypes()) {
                    typeMap.put(type.getId(), type);
                }
                String langStr = lang.toString();
                for (OperationType tType : localeTypes.getOpTypes()) {
                    OperationType type = typeMap.get(tType.getId());
                    // Ids found only in the locale file are skipped; nothing is added to the list.
                    if (null == type) {
                        continue;
                    }
                    LocaleString tName = tType.getName();
                    LocaleString tDesc = tType.getDesc();
                    if (null != tName && StringUtils.isNotBlank(tName.getItem(langStr))) {
                        type.getName().setItem(langStr, tName.getItem(langStr));
                    }
                    if (null != tDesc && StringUtils.isNotBlank(tDesc.getItem(langStr))) {
                        type.getDesc().setItem(langStr, tDesc.getItem(langStr));
                    }
                }

                //更新当前语言未被覆盖的资源
                if (!Boolean.getBoolean("sys.domainmodel.oldlocale.disable")) {
                    OperationTypes oldRes = loadOldLocaleRes(cloudNumber, lang);
                    for (OperationType tType : oldRes.getOpTypes()) {
                        OperationType type = typeMap.get(tType.getId());
                        if (null == type) {
                            continue;
                        }
                        LocaleString tName = tType.getName();
                        LocaleString tDesc = tType.getDesc();
                        // An old-format text only fills a value that is still blank or still equal
                        // to its zh_CN text. Example: zh_CN name "X" and current name "X", with
                        // "Y" in the old file, gives "Y". A different translation already set by
                        // the step above is kept.
                        if (null != tName && StringUtils.isNotBlank(tName.getItem(langStr))
                                && (StringUtils.isBlank(type.getName().getItem(langStr)) || StringUtils.equals(type.getName().getItem(langStr), type.getName().getItem(Lang.zh_CN.toString())))) {
                            type.getName().setItem(langStr, tName.getItem(langStr));
                        }
                        if (null != tDesc && StringUtils.isNotBlank(tDesc.getItem(langStr))
                                && (StringUtils.isBlank(type.getDesc().getItem(langStr)) || StringUtils.equals(type.getDesc().getItem(langStr), type.getDesc().getItem(Lang.zh_CN.toString())))) {
                            type.getDesc().setItem(langStr, tDesc.getItem(langStr));
                        }
                    }
                }

            } catch (Throwable exp) {
                log.error(exp);
            }
        }
        // lang is marked loaded even if a cloud failed, so isLoaded will not retry it until the
        // list is rebuilt.
        defOpTypes.setLoaded(lang);
    }

    /**
     * 加载某个云的默认语言XML
     *
     * @param cloudNumber
     * @return
     */
    private static OperationTypes loadDefLangFromXml(String cloudNumber) {
        // zh_CN is the language the default XML files are read in.
        OperationTypes operationTypes = loadFromXml(cloudNumber, Lang.zh_CN);
        operationTypes.setLoaded(Lang.zh_CN);
        return operationTypes;
    }

    /**
     * 通过dcxml加载，本地化资源合并模式
     *
     * @param cloudNumber
     * @param lang
     * @return
     */
    private static OperationTypes loadFromXml(String cloudNumber, Lang lang) {
        // Example: cloud "FI" resolves to the resource OperationType_fi.xml. A missing resource
        // gives an empty list, which loadFromXml() logs among the clouds without operations.
        String fileName = OP_RREFIX + cloudNumber.toLowerCase() + OP_ENDSUFFIX;
        URL url = OperationTypes.class.getClassLoader().getResource(fileName);
        if (null == url) {
            return new OperationTypes();
        }
        try {
            DcxmlSerializer ser;
            ser = new DcxmlSerializer(dts);
            String langStr = lang.toString();
            // Sets the binder's locale so LocaleString values are stored under langStr.
            ser.getBinder().setLCId(langStr);
            //获取SaxReader，实现从中央Jar拿去读取本地化资源的支持
            SAXReader xmlReader = LocaleBuildUtils.getSaxReader();
            Document document = xmlReader.read(url);

            //手动替换文档中的本地化变量
            LocaleBuildUtils.replaceLocaleVars(fileName, document, langStr);
            return (OperationTypes) ser.deserialize(document, null);
        } catch (Exception e) {
            // Rethrown unchecked; the callers catch Throwable for each cloud and log it.
            throw new RuntimeException(e);
        }
    }

    /**
     * 加载旧格式的本地化资源，目的是向前兼容
     *
     * @param cloudNumber
     * @param lang
     * @return
     */
    private static OperationTypes loadOldLocaleRes(String cloudNumber, Lang lang) {
        // The old format uses a separate file per language, named OperationType_<lowercased
        // cloud>.<lang>.xml.
        String fileName = OP_RREFIX + cloudNumber.toLowerCase() + "." + lang.toString() + OP_ENDSUFFIX;
        URL url = OperationTypes.class.getClassLoader().getResource(fileName);
        if (null == url) {
            return new OperationTypes();
        }
        DcxmlSerializer ser = new DcxmlSerializer(dts);
        ser.getBinder().setLCId(lang.toString());
        // Deserialized straight from the URL with no variable substitution; errors propagate to
        // fillXmlLocaleRes, which logs them for each cloud.
        return (OperationTypes) ser.deserialize(url, null);
    }

    private static synchronized OperationTypes loadFromDB() {
        String cacheKey = CacheKeyUtil.getAcctId() + "." + Lang.get().toString();
        OperationTypes opTypes = opTypesFromDB.get(cacheKey);
        // Reloads when this account and language has no list yet or its list is older than ten
        // minutes.
        if (null == opTypes || opTypes.isCacheOverTime()) {
            SqlParameter[] sqlParas = new SqlParameter[0];
            // All locale rows are read whatever the current language, and the rows of one FID are
            // combined into a single LocaleString.
            Map<Long, LocaleString> localeMap = DB.query(DBRoute.meta, SQL_OPERATION_LANG, sqlParas, rs -> {
                Map<Long, LocaleString> map = new HashMap<>();
                while (rs.next()) {
                    long id = rs.getLong("FID");
                    String localeId = rs.getString("FLOCALEID");
                    String name = rs.getString("FNAME");
                    LocaleString locale = map.get(id);
                    if (null == locale) {
                        map.put(id, new LocaleString(localeId, name));
                    } else {
                        locale.put(localeId, name);
                    }
                }
                return map;
            });

            List<OperationType> opTypeList = DB.query(DBRoute.meta, SQL_OPERATION, sqlParas, rs -> {
                List<OperationType> list = new ArrayList<>(32);
                while (rs.next()) {
                    long id = rs.getLong("FID");
                    LocaleString locale = localeMap.get(id);
                    // Without locale rows, the FName column becomes the only text.
                    if (null == locale) {
                        String name = rs.getString("FName");
                        locale = new LocaleString(name);
                    }
                    OperationType opType = new OperationType();
                    opType.setSeq(id);
                    opType.setName(locale);
                    // Name and description share one LocaleString object, so a change made through
                    // either one shows in both.
                    opType.setDesc(locale);
                    // DB definitions are always app-scoped (range 1), so the filtering loadAll
                    // matches them by FAppNumber.
                    opType.setAppliedRange(1);
                    opType.setId(rs.getString("FKey"));
                    opType.setModelType(rs.getString("FModelType"));
                    opType.setFormServiceClass(rs.getString("FWebClass"));
                    opType.setOpServiceClass(rs.getString("FClass"));
                    opType.setAppliedAppNumbers(rs.getString("FAppNumber"));
                    opType.setSrcType(OpDefinitionSource.DB);
                    opType.setSrcApp(opType.getAppliedAppNumbers());
                    list.add(opType);
                }

                return list;
            });
            opTypes = new OperationTypes();
            opTypes.getOpTypes().addAll(opTypeList);
            opTypesFromDB.put(cacheKey, opTypes);
        }
        return opTypesFromDB.get(cacheKey);
    }

    /**
     * The map is rebuilt only when it is null, which happens on each loadFromXml reload and on
     * resetCache; ids repeated across clouds keep the later entry.
     */
    private static synchronized Map<String, OperationType> getOpTypeMap() {
        if (cacheOpTypeMap == null) {
            OperationTypes opTypes = loadFromXml();
            cacheOpTypeMap = new HashMap<>();
            for (OperationType opType : opTypes.getOpTypes()) {
                cacheOpTypeMap.put(opType.getId(), opType);
            }
        }
        return cacheOpTypeMap;
    }

    /**
     * Returns true when either side is blank; otherwise me is split on commas, and a
     * case-insensitive match of any part with dish passes. Example: me "FI,HR" and dish "hr" give
     * true, while me "FI" and dish "HR" give false.
     */
    private static boolean isMyDish(String me, String dish) {
        if (StringUtils.isBlank(me)) {
            return true;
        }
        if (StringUtils.isBlank(dish)) {
            return true;
        }

        String[] numbers = me.split(",");
        for (String number : numbers) {
            if (StringUtils.equalsIgnoreCase(number, dish)) {
                return true;
            }
        }
        return false;
    }
}
