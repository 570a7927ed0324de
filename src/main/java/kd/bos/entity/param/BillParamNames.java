package kd.bos.entity.param;

/**
 * 单据参数名称
 */
public class BillParamNames {

    /**
     * 是否支持查看原始单据
     */
    public static final String OPEN_VIEW_BILL = "isviewbill";
    
    /**
     * 列表默认取最大返回行数
     */
    public static final String LIST_MAX_ROWS = "maxreturndata";

    /**
     * 是否启用签约组织
     */
    public static final String ENABLED_SIGN_ORG = "isenablesignorg";

    /**
     * 提交时是否同时审核
     */
    public static final String SUBMIT_AND_AUDIT = "submitandaudit";

    /**
     * 操作执行日志是否打开
     */
    public static final String OP_EXECUTE_LOG = "opexecutelog";

    /**
    * 单据主组织切换对分录的影响
    */
    public static final String EXCHANGE_MAIN_ORG_CLEAR_BILL = "exchangemainorg_clearbill";
    /**
     * 打印日志是否打开
     */
    public static final String PRINT_RULE_LOG = "printrulelog";
    /**
     * 显示操作结果提示的时长
    */
    public static final String SHOW_TIP_DURATION = "showtipduration";
}
