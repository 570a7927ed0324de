/*
 * Describes one registered plugin as a serializable bean: its class name, type code, enabled flag,
 * script number, inheritance data and bound events, with getters annotated as properties for the
 * metadata layer. Static checks decide whether KingScript plugins may run or be registered. Each
 * check reads a setting, either a JVM system property or a property for the current request's
 * tenant, and treats a blank setting as enabled. Registration is also limited to the model types
 * in a fixed list.
 */
package kd.bos.entity.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.session.SystemPropertyUtils;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@SdkPublic
public class Plugin implements Serializable {

    // <summary>
    //   插件清单类
    //   定义插件的注册信息，包括插件的类路径，描述；所属事件等
    // </summary>
    private static final long serialVersionUID = 7949514025361196078L;
    /**
     * Primary key of the plugin; equals compares it ignoring case, so "a.B" and "A.b" count as the
     * same plugin.
     */
    private String className;
    private boolean enabled = true;
    private String description;
    private int rowKey;
    /**
     * Holds one of the PluginType_ codes below, 0 (Java class) unless set.
     */
    private int type = 0;
    private String fpk;
    private boolean isInherit;
    private String sourceNumber;

    /**
     * Starts as an empty list rather than null, so getEvents can be iterated on a new instance;
     * setEvents may replace it with any list, including null.
     */
    private List<Event> events = new ArrayList<>();
    public static final int PluginType_JavaClass = 0;
    /** JavaScript实现 */
    public static final int PluginType_JavaScript = 1;
    /** kingscript插件 */
    public static final int PluginType_JavaKingScript = 4;
    /** 测试用 */
    public static final int PluginType_TestJavaClass = 2;
    public static final int PluginType_TestJavaScript = 3;

    /**
     * Model types allowed for KingScript registration, filled once by the static block; lookups
     * through contains are exact and case-sensitive.
     */
    private static final List<String> kScriptSupportList = new ArrayList<>(10);
    private static final String MC_KINGSCRIPT_RUN_PARAM = "kingscript.service.enable";
    private static final String MC_KINGSCRIPT_REGISTER_PARAM = "kingscript.plugin.enable";
    // 脚本插件的编码
    private String scriptNumber;
    // 是否动态注册
    private boolean dynamicPlugin;

    static {
        kScriptSupportList.add("EngineInitial");
        kScriptSupportList.add("ScriptInitial");
        kScriptSupportList.add("DynamicFormModel");
        kScriptSupportList.add("CardModel");
        kScriptSupportList.add("BillFormModel");
        kScriptSupportList.add("MobileBillFormModel");
        kScriptSupportList.add("MobileFormModel");
        kScriptSupportList.add("BaseFormModel");
        kScriptSupportList.add("WidgetFormModel");
        kScriptSupportList.add("MobileListModel");
        kScriptSupportList.add("BizExtPlugin");
        kScriptSupportList.add("ConvertRuleModel");
        kScriptSupportList.add("WriteBackRuleModel");
        kScriptSupportList.add("PrintModel");
    }

    /**
     * Reads the JVM system property on every call, so a change at runtime takes effect at once;
     * unset or blank means true, and any value other than a case-insensitive "true" means false.
     */
    public static boolean enableRunKingScript() {
        return getPropertyOrReturnTrue(() -> {
            return System.getProperty(MC_KINGSCRIPT_RUN_PARAM);
        });
    }

    /**
     * 默认租户级开启
     */
    public static boolean enableRegisterKingScript() {
        // A null model type skips the model list check, so the result depends only on the tenant
        // property.
        return enableRegisterKingScript(null);
    }

    public static boolean enableRegisterKingScript(String modelType) {
        if (StringUtils.isNotBlank(modelType) && !kScriptSupportList.contains(modelType)) {
            return false;
        }
        // The tenant id is read before the supplier is built, so the lambda captures a fixed
        // value; RequestContext.get() must return a context here.
        final String tenantId = RequestContext.get().getTenantId();
        return getPropertyOrReturnTrue(() -> {
            return SystemPropertyUtils.getProptyByTenant(MC_KINGSCRIPT_REGISTER_PARAM, tenantId);
        });
    }

    /**
     * 是否支持直接注册kscript
     */
    @Deprecated
    public static boolean enableKingScript() {
        // A blank model type fails both checks below, so this overload always returns false.
        return enableKingScript("");
    }

    /**
     * 支持插件部分功能
     */
    @Deprecated
    public static boolean enableKingScript(String modelType) {
        // These two types are decided by the runtime switch, not the tenant registration switch,
        // and they bypass the list check.
        if ("EngineInitial".equals(modelType) || "ScriptInitial".equals(modelType)) {
            return getPropertyOrReturnTrue(() -> {
                return System.getProperty(MC_KINGSCRIPT_RUN_PARAM);
            });
        }
        // Unlike enableRegisterKingScript, a blank model type is rejected here instead of skipping
        // the list check.
        if (kd.bos.dataentity.utils.StringUtils.isBlank(modelType) || !kScriptSupportList.contains(modelType)) {
            return false;
        }
        final String tenantId = RequestContext.get().getTenantId();
        return getPropertyOrReturnTrue(() -> {
            return SystemPropertyUtils.getProptyByTenant(MC_KINGSCRIPT_REGISTER_PARAM, tenantId);
        });
    }

    /**
     * 默认开启
     */
    private static boolean getPropertyOrReturnTrue(Supplier<String> func) {
        // Example: "false" gives false, "TRUE" gives true, "yes" gives false, and null or "  "
        // falls through to true.
        String property = func.get();
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(property)) {
            return Boolean.parseBoolean(property);
        }
        /*
         * 系统参数为空时默认开启
         */
        return true;
    }

    @SimplePropertyAttribute(name = "Description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Defaults to false; per the field comment it marks a plugin that was registered dynamically.
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("false")
    public boolean isDynamicPlugin() {
        return this.dynamicPlugin;
    }

    public void setDynamicPlugin(boolean dynamicPlugin) {
        this.dynamicPlugin = dynamicPlugin;
    }

    @SimplePropertyAttribute(name = "Enabled")
    @DefaultValueAttribute("true")
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getClassName() {
        return this.className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    @SimplePropertyAttribute(name = "RowKey")
    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    @SimplePropertyAttribute
    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.type = value;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = Event.class)
    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> value) {
        this.events = value;
    }

    @Override
    public int hashCode() {
        // Hashes the class name as stored, so a null class name throws here.
        return this.className.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Null and non-Plugin objects are never equal; a null className on the argument throws.
        if (obj instanceof Plugin) {
            Plugin plugin = (Plugin)obj;
            return plugin.className.equalsIgnoreCase(this.getClassName());
        }
        return false;
    }

    @SimplePropertyAttribute(name = "ScriptNumber")
    public String getScriptNumber() {
        return scriptNumber;
    }

    public void setScriptNumber(String scriptNumber) {
        this.scriptNumber = scriptNumber;
    }

    @SimplePropertyAttribute
    public String getFpk() {
        return fpk;
    }

    public void setFpk(String fpk) {
        this.fpk = fpk;
    }

    @SimplePropertyAttribute
    public boolean isInherit() {
        return this.isInherit;
    }

    public void setInherit(boolean inherit) {
        isInherit = inherit;
    }

    @SimplePropertyAttribute
    public String getSourceNumber() {
        return this.sourceNumber;
    }

    public void setSourceNumber(String number) {
        this.sourceNumber = number;
    }
}
