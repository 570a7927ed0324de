/*
 * Assembles the list of operation business rule types from two sources. The first is per-app XML
 * resources named after each extension package number, parsed in Chinese, kept per file and merged
 * into a cached list. The second is enabled rows of the extension service tables in the meta
 * database, cached through LocalMemroyCacheUtil. load() returns a new list combining both,
 * localized for the current language by fillLoacle and trimmed by a blacklist on a pure platform,
 * and load(String[]) further filters it by app. resetCache drops the merged list, the
 * operation-task map and the database cache so the next calls rebuild them.
 */
package kd.bos.entity.operate.bizrule;

import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.config.EnvConfigurationUtil;
import kd.bos.consts.BOSExtPackage;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.bos.entity.pureplatform.PurePlatformBlackList;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.utils.LocalMemroyCacheUtil;
import kd.bos.utils.LocaleBuildUtils;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 模块内业务规则类型加载
 * 
 */
@SdkPublic
public class OpBizRuleTypeLoader {
    private static final Log LOG = LogFactory.getLog(OpBizRuleTypeLoader.class);
    private static final String DM_NAME = "DM_Name_";
    private static final String DM_DESC = "DM_Desc_";
    private static final String OPBIZRULE_TYPE = "OpBizRuleType";
    private static final String OPBIZ_RREFIX = "OpBizRule_";
    private static final String OPBIZ_ENDSUFFIX = ".xml";
    private static final String EXT_OP_RULE_TYPES_FROM_DB = "extOpRuleTypesFromDB";

    /**
     * Type descriptors registered in the static block, so the DcxmlSerializer created in get can
     * map XML content to OpBizRuleTypes and OpBizRuleType.
     */
    private static List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
    /**
     * Operation task maps keyed by the account id from CacheKeyUtil; filled inside the
     * synchronized loadOperationTask and cleared by resetCache.
     */
    private static Map<String, Map<String, String>> cacheOpTasks;
    /**
     * Merged XML rule types of all extension packages. It is rebuilt when null or when
     * isCacheOverTime reports true, and fillLoacle localizes it for each new language on demand.
     */
    private static OpBizRuleTypes cacheOpBizRuleTypes;

    /**
     * Parsed zh_CN content per resource file name, such as OpBizRule_bos.xml. Entries are reused
     * by later calls to loadFromXmlOri and are not cleared by resetCache.
     */
    private static Map<String, OpBizRuleTypes> allOriAppOpRuleTypes = new ConcurrentHashMap<>(20);

    static {
        dts.add(OrmUtils.getDataEntityType(OpBizRuleTypes.class));
        dts.add(OrmUtils.getDataEntityType(OpBizRuleType.class));
        cacheOpTasks = new HashMap<String, Map<String, String>>();
    }

    public static void resetCache() {
        cacheOpBizRuleTypes = null;
        cacheOpTasks.clear();
        LocalMemroyCacheUtil.clear(EXT_OP_RULE_TYPES_FROM_DB);
    }

    public static OpBizRuleTypes load() {
        if (cacheOpBizRuleTypes == null || cacheOpBizRuleTypes.isCacheOverTime()) {
            cacheOpBizRuleTypes = loadFromXml();
        }
        // fillLoacle records the language through setLoaded on the shared cached object, so later
        // requests in the same language skip this step.
        if (!cacheOpBizRuleTypes.isLoaded(Lang.get())) {
            fillLoacle(cacheOpBizRuleTypes, Lang.get());
        }

        // Building a new list keeps the removals below, and the filtering in load(String[]), from
        // shrinking the cached lists. The OpBizRuleType objects themselves are shared with the
        // caches.
        OpBizRuleTypes opBizRuleTypes = new OpBizRuleTypes();
        opBizRuleTypes.getRuleTypes().addAll(cacheOpBizRuleTypes.getRuleTypes());
        opBizRuleTypes.getRuleTypes().addAll(loadEXTFromDB().getRuleTypes());

        if (EnvConfigurationUtil.isPurePlatform()) {
            // Walks backward so that removing index i does not shift elements not yet visited. For
            // example, with three types and the middle one blacklisted, indices 2, 1 and 0 are
            // each checked once.
            for (int i = opBizRuleTypes.getRuleTypes().size() - 1; i >= 0; i--) {
                OpBizRuleType opBizRuleType = opBizRuleTypes.getRuleTypes().get(i);
                if (PurePlatformBlackList.getOpBizRuleBlackList().contains(opBizRuleType.getId())) {
                    opBizRuleTypes.getRuleTypes().remove(i);
                }
            }
        }

        return opBizRuleTypes;
    }

    private static OpBizRuleTypes loadEXTFromDB() {
        // A cached database result is returned as long as it has not timed out.
        OpBizRuleTypes opBizRuleTypes = (OpBizRuleTypes)LocalMemroyCacheUtil.get(EXT_OP_RULE_TYPES_FROM_DB);

        if (null != opBizRuleTypes && !opBizRuleTypes.isCacheOverTime()) {
            return opBizRuleTypes;
        }

        // 判断扩展服务是否启用
        SqlParameter enable = new SqlParameter(java.sql.Types.CHAR, "1"); // enable
        // The single parameter binds the CHAR value 1 to a.fenable.
        SqlParameter[] parameters = {
            enable
        };

        List<OpBizRuleType> opBizRuleTypeList = new ArrayList<>();

            try {
                // The left joins yield one row for each combination of service, locale row and app
                // row. The handler groups rows by fid in the map, so each service becomes one
                // OpBizRuleType.
                opBizRuleTypeList = DB.query(DBRoute.meta,
                        "select a.fid, a.fnumber, a.fapplicationrange, a.fformid, a.fisv, a.fclass, a.fopwhitelist, a.fopblacklist, a.fisdesign, b.fname, b.fdesc, d.fnumber as appnumber, B.FLocaleId from t_dm_opservice a left join t_dm_opservice_L b on B.FId=A.FId LEFT JOIN t_dm_opserviceapp c ON c.FId=A.FId LEFT JOIN t_meta_bizapp d ON d.FId=c.FBasedataId  where a.fenable = ?",
                        parameters, rs -> {
                            Map<String, OpBizRuleType> map = new HashMap<>(32);

                            while (rs.next()) {
                                String fid = rs.getString("fid");
                                String lang = rs.getString("FLocaleId");

                                if (!map.containsKey(fid)) {
                                    OpBizRuleType opBizRuleType = new OpBizRuleType();
                                    // The type's id comes from fnumber, while grouping uses fid.
                                    opBizRuleType.setId(rs.getString("fnumber"));
                                    opBizRuleType.setSettingFormId(rs.getString("fformid"));
                                    opBizRuleType.setRunClass(rs.getString("fclass"));

                                    String fname = rs.getString("fname");
                                    LocaleString name = new LocaleString(lang, fname);
                                    opBizRuleType.setName(name);

                                    String fdesc = rs.getString("fdesc");
                                    LocaleString desc = new LocaleString(lang, fdesc);
                                    opBizRuleType.setDesc(desc);

                                    opBizRuleType.setAppliedRange(rs.getInt("fapplicationrange"));
                                    opBizRuleType.setAppliedAppNumbers(rs.getString("appnumber"));
                                    opBizRuleType.setOpWhiteList(rs.getString("fopwhitelist"));
                                    opBizRuleType.setOpBlackList(rs.getString("fopblacklist"));
                                    // fisdesign is inverted, so a service with fisdesign true gets
                                    // designForbid false.
                                    opBizRuleType.setDesignForbid(!rs.getBoolean("fisdesign"));
                                    // srcApp takes the app numbers of the first row only; later
                                    // appends in the else branch change appliedAppNumbers but not
                                    // srcApp.
                                    opBizRuleType.setSrcApp(opBizRuleType.getAppliedAppNumbers());
                                    opBizRuleType.setSrcType(OpDefinitionSource.DM_EXT);

                                    map.put(fid, opBizRuleType);
                                } else {
                                    OpBizRuleType opBizRuleType = map.get(fid);

                                    int fapplicationrange = rs.getInt("fapplicationrange");

                                    // Only range 1 accumulates apps. For example, a first row with
                                    // appnumber fi followed by a row with gl gives fi,gl; any
                                    // other range keeps the first row's value.
                                    switch (fapplicationrange) {
                                        case 1: {
                                            String appNumbers =
                                                    opBizRuleType.getAppliedAppNumbers() + "," + rs.getString("appnumber");
                                            opBizRuleType.setAppliedAppNumbers(appNumbers);
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                    // Each further row adds or overwrites the name and description
                                    // for its own locale, so a service with zh_CN and en_US rows
                                    // ends up with both entries.
                                    String fname = rs.getString("fname");
                                    LocaleString name = opBizRuleType.getName();
                                    if (name == null) {
                                        name = new LocaleString();
                                        opBizRuleType.setName(name);
                                    }
                                    name.put(lang, fname);

                                    String fdesc = rs.getString("fdesc");
                                    LocaleString desc = opBizRuleType.getDesc();
                                    if (desc == null) {
                                        desc = new LocaleString();
                                        opBizRuleType.setDesc(desc);
                                    }
                                    desc.put(lang, fdesc);
                                }
                            }

                            List<OpBizRuleType> list = new ArrayList<>(map.size());
                            list.addAll(map.values());
                            return list;
                        });
            } catch (Exception e) {
                // On failure the error is logged and opBizRuleTypeList stays the empty list it
                // started as, which is then cached like any other result.
                LOG.error("OpBizRuleType loadEXTFromDB error:", e);
            }

        opBizRuleTypes = new OpBizRuleTypes();
        opBizRuleTypes.getRuleTypes().addAll(opBizRuleTypeList);

        LocalMemroyCacheUtil.put(EXT_OP_RULE_TYPES_FROM_DB, opBizRuleTypes);

        return opBizRuleTypes;
    }

    public static OpBizRuleTypes load(String[] appNumbers) {
        OpBizRuleTypes types = load();
        // Types whose appliedAppNumbers is null are always kept. For example, with requested apps
        // {fi, hr}, a type applied to gl,hr is kept and a type applied to gl alone is removed.
        types.getRuleTypes().removeIf(type -> type.getAppliedAppNumbers() != null
            && !isAppNumber(appNumbers, type.getAppliedAppNumbers().split(",")));
        return types;
    }

    /**
     * The method is synchronized, so threads calling it do not build or read the per-account
     * HashMap entry at the same time. Each account's map is loaded once and then reused until
     * resetCache.
     */
    public static synchronized Map<String, String> loadOperationTask() {
        String dbid = CacheKeyUtil.getAcctId();
        Map<String, String> tasks = cacheOpTasks.get(dbid);
        if (tasks == null) {
            SqlParameter[] sqlParas = {};
            // TOP 10 limits the read to ten rows, and when an FKEY repeats, the last class read
            // for it is kept.
            tasks = DB.query(DBRoute.meta, "select TOP 10 FKEY, FCLASS from T_BAS_OperationTaskDef", sqlParas,
                new ResultSetHandler<Map<String, String>>() {
                    @Override
                    public Map<String, String> handle(ResultSet rs) throws Exception {
                        Map<String, String> map = new HashMap<String, String>(16);
                        while (rs.next()) {
                            String key = rs.getString("FKEY");
                            String className = rs.getString("FCLASS");
                            map.put(key, className);
                        }
                        return map;
                    }
                });
            cacheOpTasks.put(dbid, tasks);
        }
        return tasks;
    }

    /**
     * Parses one XML resource into rule types for the given language. A null URL yields an empty
     * set.
     */
    private static OpBizRuleTypes get(String fileName, URL xmlUrl, Lang lang) {
        DcxmlSerializer ser = new DcxmlSerializer(dts);
        // The binder's locale id is set to the requested language before deserializing.
        ser.getBinder().setLCId(lang.toString());
        OpBizRuleTypes types = new OpBizRuleTypes();

        if (xmlUrl != null) {
            try {
                SAXReader reader = LocaleBuildUtils.getSaxReader();
                Document document = reader.read(xmlUrl);
                // Locale variables in the document are replaced for the requested language before
                // deserializing, so the substituted text is what ends up in the types.
                LocaleBuildUtils.replaceLocaleVars(fileName, document, lang.toString());
                OpBizRuleTypes t = (OpBizRuleTypes)ser.deserialize(document, null);
                types.getRuleTypes().addAll(t.getRuleTypes());
            } catch (Exception e) {
                // Any read or parse failure is rethrown unchecked and propagates to load().
                throw new RuntimeException(e);
            }
        }

        return types;
    }

    /**
     * Serializes rebuilds of the merged XML list: it collects the Chinese originals, then
     * localizes them for the current language.
     */
    private static synchronized OpBizRuleTypes loadFromXml() {
        OpBizRuleTypes types = loadFromXmlOri();
        fillLoacle(types, Lang.get());
        return types;
    }

    private static void fillLoacle(OpBizRuleTypes types, Lang lang) {
        String currentLang = lang.toString();
        // Lookup by id. If two packages declare the same id, the later one wins in the dict, and
        // only that object receives the overrides below.
        Map<String, OpBizRuleType> dict = new HashMap<String, OpBizRuleType>(10);

        for (OpBizRuleType it : types.getRuleTypes()) {
            dict.put(it.getId(), it);
        }

        // Rereads each package's resource in the target language. A non-blank name or description
        // for a known id overwrites that language's entry, and ids not in dict are ignored.
        for (String cloudNumber : BOSExtPackage.getExtPackageNumbers()) {
            OpBizRuleTypes locale = loadFromXmlOri(cloudNumber, lang);

            if (locale != null && !locale.getRuleTypes().isEmpty()) {
                for (OpBizRuleType rule : locale.getRuleTypes()) {
                    OpBizRuleType target = dict.get(rule.getId());
                    if (target == null) {
                        continue;
                    } else {
                        if (rule.getName() != null
                            && StringUtils.isNotBlank((CharSequence)rule.getName().getItem(currentLang))) {
                            target.getName().setItem(currentLang, rule.getName().getItem(currentLang));
                        }

                        if (rule.getDesc() != null
                            && StringUtils.isNotBlank((CharSequence)rule.getDesc().getItem(currentLang))) {
                            target.getDesc().setItem(currentLang, rule.getDesc().getItem(currentLang));
                        }
                    }
                }
            }
        }

        // 若在配置项中配置了此选项，则禁用老资源读取机制
        if (!Boolean.getBoolean("sys.domainmodel.oldlocale.disable")) {
            for (OpBizRuleType type : types.getRuleTypes()) {
                LocaleString name = type.getName();
                // 当前语言环境与默认语言相同时，尝试从老多语资源中读取
                if (name != null
                    && StringUtils.equals((CharSequence)name.getItem(currentLang), name.getItem(Lang.zh_CN.toString()))) {
                    // The resource key is DM_Name_ followed by the id, so an id save_check gives
                    // DM_Name_save_check in group OpBizRuleType. A blank result leaves the name
                    // unchanged.
                    LocaleString res_name =
                        ResManager.getLocaleString(" ", DM_NAME + type.getId(), OPBIZRULE_TYPE);
                    if (StringUtils.isNotBlank(res_name.getItem(currentLang))) {
                        type.getName().setItem(currentLang, res_name.getItem(currentLang));
                    }
                }

                LocaleString desc = type.getDesc();
                // The description follows the same rule, with the DM_Desc_ key prefix.
                if (desc != null
                    && StringUtils.equals((CharSequence)desc.get(currentLang), desc.getItem(Lang.zh_CN.toString()))) {
                    LocaleString res_Desc =
                        ResManager.getLocaleString(" ", DM_DESC + type.getId(), OPBIZRULE_TYPE);
                    if (StringUtils.isNotBlank(res_Desc.getItem(currentLang))) {
                        type.getDesc().setItem(currentLang, res_Desc.getItem(currentLang));
                    }
                }
            }
        }

        // Marks the language as filled, so load() does not localize the same cached object twice.
        types.setLoaded(lang);
    }

    /**
     * Collects the Chinese originals of all extension packages, tagging them with source XML and
     * their cloud number, logs which packages had rule types, and marks the result as loaded for
     * zh_CN.
     */
    public static OpBizRuleTypes loadFromXmlOri() {
        OpBizRuleTypes opBizRuleTypes = new OpBizRuleTypes();
        List<String> notExistCloudNumbers = new ArrayList<>(200);
        List<String> existCloudNumbers = new ArrayList<>(100);
        List<String> typeNames = new ArrayList<>(10);

        for (String cloudNumber : BOSExtPackage.getExtPackageNumbers()) {
            // The resource name is built from the lowercased package number; for example, BOS
            // gives OpBizRule_bos.xml.
            String resName = OPBIZ_RREFIX + cloudNumber.toLowerCase() + OPBIZ_ENDSUFFIX;
            OpBizRuleTypes targetData = allOriAppOpRuleTypes.get(resName);
            if (targetData != null) {
                // A copy() of the stored entry is passed on instead of the entry itself.
                targetData = targetData.copy();
            } else {
	            URL url = OpBizRuleTypes.class.getClassLoader().getResource(resName);
	            if (url != null) {
	                // First sight of this resource: it is parsed in zh_CN, tagged with its source,
	                // stored, and then copied like a stored entry.
	                targetData = get(resName, url, Lang.zh_CN);
	                for (OpBizRuleType it : targetData.getRuleTypes()) {
	                	it.setSrcType(OpDefinitionSource.XML);
	                	it.setSrcApp(cloudNumber);
	                }
	                allOriAppOpRuleTypes.put(resName, targetData);
	                targetData = targetData.copy();
	            }
            }
            
            if(targetData != null) {
                opBizRuleTypes.getRuleTypes().addAll(targetData.getRuleTypes());

                // typeNames is reused for each package and cleared first, so each log entry lists
                // only that package's ids, as in bos:[a,b].
                typeNames.clear();
                for (OpBizRuleType ruleType : targetData.getRuleTypes()) {
                    typeNames.add(ruleType.getId());
                }
                existCloudNumbers
                    .add(String.format("%s:[%s]", cloudNumber, StringUtils.join(typeNames.toArray(), ",")));
            } else {
                notExistCloudNumbers.add(cloudNumber);
            }
        }

        LOG.info(String.format("操作服务读取完毕: [%s]; 无操作服务的应用: [%s]",
            StringUtils.join(existCloudNumbers.toArray(), ","),
            StringUtils.join(notExistCloudNumbers.toArray(), ",")));
        opBizRuleTypes.setLoaded(Lang.zh_CN);
        return opBizRuleTypes;
    }

    /**
     * Reads the same resource in the given language without caching or source tags; it returns an
     * empty set when the resource is missing.
     */
    private static OpBizRuleTypes loadFromXmlOri(String cloudNumber, Lang lang) {
        OpBizRuleTypes opBizRuleTypes = new OpBizRuleTypes();
        String resName = OPBIZ_RREFIX + cloudNumber.toLowerCase() + OPBIZ_ENDSUFFIX;
        URL url = OpBizRuleTypes.class.getClassLoader().getResource(resName);
        if (url != null) {
            opBizRuleTypes = get(resName, url, lang);
        }

        return opBizRuleTypes;
    }

    /**
     * Returns true at the first exact, case-sensitive match between any requested app number and
     * any applied app number, and false when none match or either array is empty.
     */
    private static boolean isAppNumber(String[] appNumbers, String[] currentAppNumbers) {
        for (String appNumber : appNumbers) {
            for (String currentAppNumber : currentAppNumbers) {
                if (appNumber.equals(currentAppNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

}
