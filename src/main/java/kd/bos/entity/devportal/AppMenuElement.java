/*
 * Holds one menu entry's settings as a bean and keeps the caption and the parameter JSON string in
 * step. getCaption fills caption on first use from the "caption" entry of parameter. Whenever
 * caption is non-empty, getParameter writes it back into that entry before returning, so this
 * getter changes state. A caption set through setCaption therefore shows up in the next
 * getParameter result, and once caption is non-null, parameter is no longer parsed for it. The
 * other properties are plain fields, and menuType starts as "page".
 */
package kd.bos.entity.devportal;

import java.util.HashMap;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 菜单
 *
 */
@KSObject
@SdkPublic
public class AppMenuElement {

    // id
    private String id;

    // 序号
    private short seq;

    // 名称：多语
    private LocaleString name;

    // 编码
    private String number;

    // 描述：多语
    private LocaleString description;

    // 菜单可见
    private String visible;

    // 全局共享
    private String common;

    // 简单编码
    private String simpleNumber;

    // 图标
    private String icon;

    // 当前选中-图标
    private String iconAct;

    // 标识
    private String formId;

    // 编码
    private String formNumber;

    // 名称
    private String formName;

    // 参数
    private String parameter;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    @SimplePropertyAttribute(displayName = "name")
    public LocaleString getName() {

        return name;
    }

    public void setName(LocaleString name) {

        this.name = name;
    }

    @SimplePropertyAttribute(displayName = "sequence")
    public short getSeq() {

        return seq;
    }

    public void setSeq(short seq) {

        this.seq = seq;
    }

    @SimplePropertyAttribute(displayName = "number")
    public String getNumber() {

        return number;
    }

    public void setNumber(String number) {

        this.number = number;
    }

    @SimplePropertyAttribute(displayName = "description")
    public LocaleString getDescription() {

        return description;
    }

    public void setDescription(LocaleString description) {

        this.description = description;
    }

    @SimplePropertyAttribute(displayName = "menu visible")
    public String getVisible() {

        return visible;
    }

    public void setVisible(String visible) {

        this.visible = visible;
    }

    @SimplePropertyAttribute
    public String getCommon() {

        return common;
    }

    public void setCommon(String common) {

        this.common = common;
    }

    @SimplePropertyAttribute
    public String getSimpleNumber() {

        return simpleNumber;
    }

    public void setSimpleNumber(String simpleNumber) {

        this.simpleNumber = simpleNumber;
    }

    @SimplePropertyAttribute
    public String getIcon() {

        return icon;
    }

    public void setIcon(String icon) {

        this.icon = icon;
    }

    @SimplePropertyAttribute
    public String getIconAct() {

        return iconAct;
    }

    public void setIconAct(String iconAct) {

        this.iconAct = iconAct;
    }

    @SimplePropertyAttribute(displayName = "form id")
    public String getFormId() {

        return formId;
    }

    public void setFormId(String formId) {

        this.formId = formId;
    }

    @SimplePropertyAttribute(displayName = "form number")
    public String getFormNumber() {

        return formNumber;
    }

    public void setFormNumber(String formNumber) {

        this.formNumber = formNumber;
    }

    @SimplePropertyAttribute(displayName = "form")
    public String getFormName() {

        return formName;
    }

    public void setFormName(String formName) {

        this.formName = formName;
    }

    /**
     * Example: with parameter null and a non-empty caption, this returns a JSON object holding
     * only a "caption" entry; with parameter {"a":1} it returns both keys. The rewrite runs on
     * every call while caption is non-empty, so a caption entry supplied through setParameter is
     * replaced by the held caption.
     */
    @SimplePropertyAttribute(displayName = "entry parameter")
    public String getParameter() {

        // An empty LocaleString counts as no caption here, so parameter is then returned exactly
        // as last set.
        if (caption != null && caption.size() > 0) {
            updateParmeter();
        }
        return parameter;
    }

    public void setParameter(String parameter) {

        this.parameter = parameter;
    }

    /**
     * parameterType is separate from openType: "open form" labels parameterType, while "open type"
     * labels openType.
     */
    @SimplePropertyAttribute(displayName = "open form")
    public String getParameterType() {

        return parameterType;
    }

    public void setParameterType(String parameterType) {

        this.parameterType = parameterType;
    }

    @SimplePropertyAttribute(displayName = "form title")
    public LocaleString getCaption() {

        // Lazily read the caption from the "caption" entry of the parameter JSON
        if (caption == null) {
            // caption is still null at this point, so this getParameter call skips the rewrite and
            // returns the stored string unchanged, and the JSON is parsed from that string.
            String parameterVal = getParameter();
            if (StringUtils.isNotBlank(parameterVal)) {
                HashMap<String, Object> parameterMap = SerializationUtils.fromJsonString(getParameter(),
                        HashMap.class);
                Object parameterObj = parameterMap.get("caption");
                // A missing or blank entry leaves caption null, so the next call parses parameter
                // again.
                if (StringUtils.isNotBlank(parameterObj)) {
                    // When the entry was read as a LinkedHashMap, it is converted with
                    // LocaleString.fromMap. Otherwise it is cast to String and wrapped by the
                    // LocaleString constructor.
                    if (parameterObj instanceof LinkedHashMap) {
                        LinkedHashMap<String, String> captionMap = (LinkedHashMap) parameterObj;
                        caption = LocaleString.fromMap(captionMap);
                    } else {
                        String parameterStr = (String) parameterObj;
                        caption = new LocaleString(parameterStr);
                    }
                }
            }
        }
        return caption;
    }

    /**
     * A new caption reaches parameter only on the next getParameter call. Setting null makes
     * getCaption read the caption from parameter again.
     */
    public void setCaption(LocaleString caption) {

        this.caption = caption;
    }

    @SimplePropertyAttribute(displayName = "open type")
    public String getOpenType() {

        return openType;
    }

    public void setOpenType(String openType) {

        this.openType = openType;
    }

    @SimplePropertyAttribute(displayName = "permission")
    public String getPermission() {

        return permission;
    }

    public void setPermission(String permission) {

        this.permission = permission;
    }

    @SimplePropertyAttribute
    public String getParentId() {

        return parentId;
    }

    public void setParentId(String parentId) {

        this.parentId = parentId;
    }

    @SimplePropertyAttribute(displayName = "shortcut icon")
    public String getIconShortcut() {
        return iconShortcut;
    }

    public void setIconShortcut(String iconShortcut) {
        this.iconShortcut = iconShortcut;
    }

    @SimplePropertyAttribute(displayName = "vector image")
    public String getVectorImage() {

        return vectorImage;
    }

    public void setVectorImage(String vectorImage) {

        this.vectorImage = vectorImage;
    }

    public String getDevType() {

        return devType;
    }

    public void setDevType(String devType) {

        this.devType = devType;
    }

    /**
     * menuType starts as "page" rather than null, so an element whose setter was never called
     * reports "page".
     */
    @SimplePropertyAttribute(displayName = "menu type")
    public String getMenuType() {

        return menuType;
    }

    public void setMenuType(String menuType) {

        this.menuType = menuType;
    }

    @SimplePropertyAttribute(displayName = "link url")
    public String getLinkUrl() {

        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {

        this.linkUrl = linkUrl;
    }

    // 展示标题
    private LocaleString caption;

    // 打开方式
    private String openType;

    // 权限
    private String permission;

    // 父级
    private String parentId;

    // 矢量图标
    private String vectorImage;

    // 快捷方式图标
    private String iconShortcut;

    private String devType;

    // 菜单类型
    private String menuType = "page";

    // 外部链接地址
    private String linkUrl;

    private void upDateCaption() {

        if (StringUtils.isNotBlank(parameter) && (caption == null || caption.size() == 0)) {
            getCaption();
        }

    }

    // Writes the caption back into the "caption" entry of the parameter JSON
    private void updateParmeter() {

        if (caption != null && caption.size() > 0) {

            // A blank parameter starts from an empty JSON object, so the caption can still be
            // stored when no other entries exist.
            if (StringUtils.isBlank(parameter)) {
                parameter = "{}";
            }

            // Round-trips through a HashMap. Entries other than "caption" are kept, but their
            // order in the rewritten string need not match the input.
            HashMap<String, Object> parameterMap = SerializationUtils.fromJsonString(parameter, HashMap.class);

            // Any existing "caption" entry is overwritten with the held LocaleString object.
            parameterMap.put("caption", caption);
            parameter = SerializationUtils.toJsonString(parameterMap);

        }

    }

    // 打开单据方式
    private String parameterType;
}
