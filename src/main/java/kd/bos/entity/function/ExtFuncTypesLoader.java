/*
 * Builds the extension-function catalogue from the rows of the bos_devp_billfunction table and
 * keeps it in a local memory cache for ten minutes. Each row with a run class becomes one
 * FunctionType placed in an enabled or a disabled group. Rows typed common go into both the common
 * and the bill list, and all others only into the bill list. Both public loaders read the same
 * cached LocaleCacheExtFunctionTypes, reloading it when it is missing or expired, and return an
 * empty FunctionTypes if loading throws.
 */
package kd.bos.entity.function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.LocalMemroyCacheUtil;

/**
 * 用于加载扩展函数：<br>
 * <ul>
 * <li>扩展公共函数;
 * <li>扩展账单函数;
 * </ul>
 *
 */
class ExtFuncTypesLoader {

    /** 日志记录 */
    private final static Log log = LogFactory.getLog(ExtFuncTypesLoader.class);

    /** 缓存全局 key */
    private final static String CACHEKEY_EXT_BILL_FUNCTION = "bos_ext_billfunction_fromdb";

    /** 账单函数 */
    private final static String FUNCTYPE_BILL = "bill";

    /** 公共函数 */
    private final static String FUNCTYPE_COMMON = "common";

    /**
     * 清理扩展函数缓存.
     *
     */
    public static void clearCache() {
        // After this, the next loadExt call finds no entry and queries the database again.
        LocalMemroyCacheUtil.clear(CACHEKEY_EXT_BILL_FUNCTION);
    }

    /**
     * 加载扩展公共算术函数本地缓存.
     *
     * @return 扩展公共函数类型列表
     */
    public static FunctionTypes loadExtCommonFuncTypes() {
        try {
            LocaleCacheExtFunctionTypes localeCacheExtFunctionTypes = loadLocaleCacheExtFunctionTypes();
            return localeCacheExtFunctionTypes.getExtCommonFuncTypes();
        }
        catch (Exception ex) {
            // Any exception while loading is logged, and the caller receives an empty catalogue
            // instead of an exception.
            log.error(ex);
        }
        return new FunctionTypes();
    }

    /**
     * 加载扩展账单函数本地缓存.
     *
     * @return 扩展账单函数类型列表
     */
    public static FunctionTypes loadExtBillFuncTypes() {
        try {
            LocaleCacheExtFunctionTypes localeCacheExtFunctionTypes = loadLocaleCacheExtFunctionTypes();
            return localeCacheExtFunctionTypes.getExtBillFuncTypes();
        }
        catch (Exception ex) {
            log.error(ex);
        }
        return new FunctionTypes();
    }

    /**
     * 加载扩展函数本地缓存
     * @return 扩展函数缓存实例
     */
    private static LocaleCacheExtFunctionTypes loadLocaleCacheExtFunctionTypes() {
        LocaleCacheExtFunctionTypes localeCacheExtFunctionTypes =
                (LocaleCacheExtFunctionTypes) LocalMemroyCacheUtil.get(CACHEKEY_EXT_BILL_FUNCTION);
        // A cached entry is reused until its ten-minute span has passed or one of its lists is
        // null.
        if (localeCacheExtFunctionTypes != null && !localeCacheExtFunctionTypes.isTimeOut()) {
            return localeCacheExtFunctionTypes;
        }

        String accountId = RequestContext.get().getAccountId();
        // Without an account id no query is made; an empty instance is returned and not cached, so
        // the next call tries again.
        if (StringUtils.isBlank(accountId)) {
            return new LocaleCacheExtFunctionTypes();
        }
        // 不加事务从数据库加载扩展函数
        try (TXHandle h = TX.notSupported()) {
            // TX.notSupported runs the query outside any current transaction, and the handle is
            // closed when the block ends.
            localeCacheExtFunctionTypes = loadFuncTypesFromDB();
        }
        // Only a completed database load reaches this put; an exception from the query propagates
        // to the public loader, which catches it.
        LocalMemroyCacheUtil.put(CACHEKEY_EXT_BILL_FUNCTION, localeCacheExtFunctionTypes);
        return localeCacheExtFunctionTypes;
    }

    /**
     * 从数据库读取自定义的账单计费函数的结果<br>
     * 从表 bos_devp_billfunction中读取账单计费函数的定义.
     *
     * @return 扩展函数缓存
     */
    private static LocaleCacheExtFunctionTypes loadFuncTypesFromDB() {
        // Rows are split between these two group ids by their enable and sysdisable values.
        String enableGroupId = "extfunctions";
        String disableGroupId = "extfunctions_disable";

        FunctionGroup enableGroup = new FunctionGroup();
        enableGroup.setId(enableGroupId);
        enableGroup.setName(
                new LocaleString(ResManager.loadKDString("扩展函数", "ExtFuncTypesLoader_01", "bos-entity-metadata")));
        enableGroup.setVisible(true);
        // Gives the enabled group a lower sequence, 999, than the disabled group, 1000.
        enableGroup.setSeq(999);

        FunctionGroup disableGroup = new FunctionGroup();
        disableGroup.setId(disableGroupId);
        disableGroup.setName(
                new LocaleString(ResManager.loadKDString("扩展函数(已废弃)", "ExtFuncTypesLoader_02", "bos-entity-metadata")));
        // The disabled group is hidden but kept, so that functions assigned to it still have a
        // group.
        disableGroup.setVisible(false);
        disableGroup.setSeq(1000);

        FunctionTypes commonFuncTypes = new FunctionTypes();
        commonFuncTypes.getFunctionGroups().add(enableGroup);
        commonFuncTypes.getFunctionGroups().add(disableGroup);

        FunctionTypes billFuncTypes = new FunctionTypes();
        // The same two group objects are added to both catalogues, so a change to a group is seen
        // in both.
        billFuncTypes.getFunctionGroups().add(enableGroup);
        billFuncTypes.getFunctionGroups().add(disableGroup);

        ORM orm = ORM.create();
        // An empty filter array is passed, so no conditions restrict the rows read.
        try (DataSet dataSet =
                orm.queryDataSet(ExtFuncTypesLoader.class.getName(), "bos_devp_billfunction",
                    "id, number, name, classname, desc, defformula, returntype, functype, formid, showseq, enable, sysdisable",
                    new QFilter[] {}, null, 1000)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String number = row.getString("number");
                String name = row.getString("name");
                String runclass = row.getString("classname");
                // A row with a blank implementation class is logged and left out of both
                // catalogues.
                if (StringUtils.isBlank(runclass)) {
                    log.info("FunctionType run class is empty: name =" + name + ", number" + number);
                    continue;
                }

                FunctionType functionType = new FunctionType();
                functionType.setId(number);
                functionType.setName(new LocaleString(name));
                functionType.setRunClass(runclass);
                functionType.setDesc(new LocaleString(row.getString("desc")));
                functionType.setDef(row.getString("defformula"));
                functionType.setReturnType(row.getString("returntype"));
                functionType.setSeq(row.getInteger("showseq"));
                functionType.setSettingFormId(row.getString("formid"));

                String enable = row.getString("enable");
                boolean sysdisable = row.getBoolean("sysdisable");
                // A function is enabled only when enable equals the string 1 and sysdisable is
                // false; for example, enable 1 with sysdisable true goes to the disabled group.
                if (StringUtils.equals(enable, "1") && !sysdisable) {
                    functionType.setGroupId(enableGroupId);
                }
                else {
                    functionType.setGroupId(disableGroupId);
                    log.info("FunctionType run class is empty: name =" + name + ", number" + number + ", enable ="
                            + enable + ", disable" + sysdisable);
                }

                functionType.setSrcApp("custom");
                functionType.setSrcType(OpDefinitionSource.DM_EXT);

                String funcType = row.getString("functype");
                // The type match ignores case, so COMMON and common both count, and the same
                // FunctionType object is then shared by both lists. A blank or any other type is
                // treated as bill only.
                if (StringUtils.isNotBlank(funcType) && StringUtils.equalsIgnoreCase(funcType, FUNCTYPE_COMMON)) {
                    commonFuncTypes.getFunctionTypes().add(functionType);
                    billFuncTypes.getFunctionTypes().add(functionType);
                }
                else {
                    billFuncTypes.getFunctionTypes().add(functionType);
                }
            }
        }
        return new LocaleCacheExtFunctionTypes(commonFuncTypes, billFuncTypes);
    }

    /**
     * 本地缓存扩展函数类型列表实例.
     *
     *
     */
    static class LocaleCacheExtFunctionTypes {

        /** 过期时间跨度 */
        private static final long TIMEOUT_SPAN = 10 * 60 * 1000L;

        /** 过期时间 */
        private long timeout;

        /** 扩展公共函数 */
        private FunctionTypes extCommonFuncTypes;

        /** 扩展账单函数 */
        private FunctionTypes extBillFuncTypes;

        /**
         * Empty instance, also given a ten-minute timeout.
         */
        public LocaleCacheExtFunctionTypes() {
            this.extCommonFuncTypes = new FunctionTypes();
            this.extBillFuncTypes = new FunctionTypes();
            this.timeout = System.currentTimeMillis() + TIMEOUT_SPAN;
        }

        public LocaleCacheExtFunctionTypes(FunctionTypes extCommonFuncTypes, FunctionTypes extBillFuncTypes) {
            this.extCommonFuncTypes = extCommonFuncTypes;
            this.extBillFuncTypes = extBillFuncTypes;
            // TIMEOUT_SPAN is 10 * 60 * 1000 = 600000 ms, so the entry expires ten minutes after
            // construction.
            this.timeout = System.currentTimeMillis() + TIMEOUT_SPAN;
        }

        public boolean isTimeOut() {
            // Expired once the current time reaches the timeout, or whenever either list is null.
            return this.extCommonFuncTypes == null || this.extBillFuncTypes == null
                    || Long.compare(System.currentTimeMillis(), this.timeout) >= 0;
        }

        public FunctionTypes getExtCommonFuncTypes() {
            return extCommonFuncTypes;
        }

        public FunctionTypes getExtBillFuncTypes() {
            return extBillFuncTypes;
        }
    }
}
