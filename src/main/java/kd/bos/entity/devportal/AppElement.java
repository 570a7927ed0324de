/*
 * Holds the settings of one application as a mutable bean. Each private field is reached through a
 * getter and setter pair that has no validation, conversion or cross-field logic, so whatever a
 * setter receives comes back unchanged. Every getter carries @SimplePropertyAttribute, which is
 * where the property metadata sits; the setters carry none. The getter for id is the one marked
 * isPrimaryKey, and most of the others give a displayName. No method depends on another being
 * called first.
 */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 应用
 *
 */
@KSObject
@SdkPublic
public class AppElement {

    // id
    private String id;

    // 名称：多语
    private LocaleString name;

    // 编码
    private String number;

    // 序号
    private short seq;

    // 简单编码
    private String simpleNumber;

    // 是否可见
    private String visible;

    // 版本
    private String version;

    // 部署状态
    private String deployStatus;

    // 描述：多语
    private LocaleString description;

    // 背景图标
    private String backImage;

    // 图标
    private String image;

    // 帮助文档地址
    private String helpURL;

    // 主活动表单设置(ID)
    private String mainFormID;

    // 主活动表单设置(编码)
    private String mainFormNumber;

    // 主活动表单设置(名称)
    private String mainFormName;

    // 依赖应用
    private String dependency;

    // 依赖应用ID
    private String dependencyID;

    // 行业
    private Long industryId;

    // 引用应用
    private String refAppId;

    // 数据库路由
    private String dbRoute;

    // 打开方式
    private String openType;

    // 开放给所有用户应用
    private String allUserApp;

    // 标签
    private String label;

    // 适用用户
    private String userType;

    // 功能含义
    private String orgFunc;

    // 主活动表单类型
    private String mainFormType;

    // 链接配置
    private String homeURL;

    /**
     * The only property in this class flagged isPrimaryKey. The field starts as null and holds
     * whatever setId last stored, including null or an empty string.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    /**
     * name is a LocaleString rather than a String. The setter stores the given reference itself,
     * so later changes made through that same object also show up here.
     */
    @SimplePropertyAttribute(displayName = "name")
    public LocaleString getName() {

        return name;
    }

    public void setName(LocaleString name) {

        this.name = name;
    }

    /**
     * The displayName is "sequence" although the field is seq. seq is a primitive short, so an
     * element that was never set reports 0. Values are limited to -32768..32767, so an int outside
     * that range must be cast and will wrap.
     */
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

    @SimplePropertyAttribute(displayName = "simple number")
    public String getSimpleNumber() {

        return simpleNumber;
    }

    public void setSimpleNumber(String simpleNumber) {

        this.simpleNumber = simpleNumber;
    }

    /**
     * visible is kept as a String, not a boolean. No parsing or check happens here, so any text,
     * including null, passes through setVisible and back unchanged. allUserApp is held the same
     * way.
     */
    @SimplePropertyAttribute(displayName = "visible")
    public String getVisible() {

        return visible;
    }

    public void setVisible(String visible) {

        this.visible = visible;
    }

    @SimplePropertyAttribute(displayName = "version")
    public String getVersion() {

        return version;
    }

    public void setVersion(String version) {

        this.version = version;
    }

    @SimplePropertyAttribute(displayName = "deploy status")
    public String getDeployStatus() {

        return deployStatus;
    }

    public void setDeployStatus(String deployStatus) {

        this.deployStatus = deployStatus;
    }

    @SimplePropertyAttribute(displayName = "description")
    public LocaleString getDescription() {

        return description;
    }

    public void setDescription(LocaleString description) {

        this.description = description;
    }

    @SimplePropertyAttribute(displayName = "background Image")
    public String getBackImage() {

        return backImage;
    }

    public void setBackImage(String backImage) {

        this.backImage = backImage;
    }

    @SimplePropertyAttribute(displayName = "image")
    public String getImage() {

        return image;
    }

    public void setImage(String image) {

        this.image = image;
    }

    @SimplePropertyAttribute(displayName = "help uRL")
    public String getHelpURL() {

        return helpURL;
    }

    public void setHelpURL(String helpURL) {

        this.helpURL = helpURL;
    }

    /**
     * mainFormID, mainFormNumber and mainFormName are three separate fields. Nothing here keeps
     * them consistent, so a setter that changes one leaves the other two as they were.
     */
    @SimplePropertyAttribute(displayName = "main form setting id")
    public String getMainFormID() {

        return mainFormID;
    }

    public void setMainFormID(String mainFormID) {

        this.mainFormID = mainFormID;
    }

    @SimplePropertyAttribute
    public String getMainFormNumber() {

        return mainFormNumber;
    }

    public void setMainFormNumber(String mainFormNumber) {

        this.mainFormNumber = mainFormNumber;
    }

    @SimplePropertyAttribute(displayName = "main form setting")
    public String getMainFormName() {

        return mainFormName;
    }

    public void setMainFormName(String mainFormName) {

        this.mainFormName = mainFormName;
    }

    /**
     * dependency and dependencyID are independent strings; setting one does not update the other.
     */
    @SimplePropertyAttribute(displayName = "dependency application")
    public String getDependency() {

        return dependency;
    }

    public void setDependency(String dependency) {

        this.dependency = dependency;
    }

    @SimplePropertyAttribute(displayName = "dependency application id")
    public String getDependencyID() {

        return dependencyID;
    }

    public void setDependencyID(String dependencyID) {

        this.dependencyID = dependencyID;
    }

    /**
     * industryId is a boxed Long, so unlike seq it is null when never set. Unboxing the result
     * into a long without a null check throws NullPointerException.
     */
    @SimplePropertyAttribute
    public Long getIndustryId() {

        return industryId;
    }

    public void setIndustryId(Long industryId) {

        this.industryId = industryId;
    }

    @SimplePropertyAttribute(displayName = "reference application id")
    public String getRefAppId() {

        return refAppId;
    }

    public void setRefAppId(String refAppId) {

        this.refAppId = refAppId;
    }

    @SimplePropertyAttribute(displayName = "database route")
    public String getDbRoute() {

        return dbRoute;
    }

    public void setDbRoute(String dbRoute) {

        this.dbRoute = dbRoute;
    }

    @SimplePropertyAttribute
    public String getOpenType() {

        return openType;
    }

    public void setOpenType(String openType) {

        this.openType = openType;
    }

    @SimplePropertyAttribute(displayName = "all user app")
    public String getAllUserApp() {

        return allUserApp;
    }

    public void setAllUserApp(String allUserApp) {

        this.allUserApp = allUserApp;
    }

    @SimplePropertyAttribute(displayName = "label")
    public String getLabel() {

        return label;
    }

    public void setLabel(String label) {

        this.label = label;
    }

    @SimplePropertyAttribute(displayName = "applicable user")
    public String getUserType() {

        return userType;
    }

    public void setUserType(String userType) {

        this.userType = userType;
    }

    @SimplePropertyAttribute(displayName = "function type")
    public String getOrgFunc() {

        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {

        this.orgFunc = orgFunc;
    }

    @SimplePropertyAttribute(displayName = "main form type")
    public String getMainFormType() {

        return mainFormType;
    }

    public void setMainFormType(String mainFormType) {

        this.mainFormType = mainFormType;
    }

    /**
     * The "link config" property is backed by homeURL. The value is stored and returned as given,
     * with no URL parsing or check.
     */
    @SimplePropertyAttribute(displayName = "link config")
    public String getHomeURL() {

        return homeURL;
    }

    public void setHomeURL(String homeURL) {

        this.homeURL = homeURL;
    }

}
