/*
 * Serializable application node record whose getters and setters hold identity, cloud, home-page,
 * user and deployment attributes. Two setters do more than store a value. setNumber lowercases the
 * number. setData keeps the JSON string and also parses it, copying its mainFormType, homeURL and
 * isv entries into cached fields. Main form type and home URL can only be set through that parse,
 * because their setters are private. The ISV value can also be set with setIsv, and whichever of
 * setIsv or setData runs last with a non-blank value wins.
 */
package kd.bos.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 应用信息
 * </pre>
 * 
 *
 */
@SdkPublic
public class AppInfo implements NodeInfo,Serializable{

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_IMAGE = "image";

	public static final String PROPERTY_DBROUTE = "dbRoute";

	/**
	 * Key looked up by setData in the parsed data JSON; HOMEURL and ISV are read the same way.
	 */
	public static final String MAINFORMTYPE = "mainFormType";
	
	 //主页地址
	public static final String HOMEURL = "homeURL";

    public static final String ISV = "isv";

	private String type;

	private String number;

	private String cloudId;// 所属云ID

	private String appId;

	private String id;

	/**
	 * Boxed and may be null; getOrder unboxes it.
	 */
	private Short seq;

	private String cloudNum;

	private String dbRoute;

	private String image;

	private String homeId;// 主页ID

	private String homeNum;// 主页标识

	private String openType;// 打开形式

    private String localIsv;

	private boolean allUserApp;

	private String userType;

	private String orgFunc;

	/**
	 * Raw JSON text as passed to setData; localMainFormType, localHomeURL and localIsv are filled
	 * from it.
	 */
	private String data;

	private LocaleString name;

	private LocaleString description;

	/**真实的应用实例*/
	private boolean realRuntime = true;

	/**应用主表单缓存*/
	private String localMainFormType;

	/**应用界面地址缓存*/
	private String localHomeURL;

	/** 应用是否可见 */
	private boolean visible;

	/** 应用部署状态 */
	private String deployStatus;
	
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JSONField(serialize=false)
	@JsonIgnore
    public int getOrder() {
        // Unboxing needs seq to be set: a null seq throws NullPointerException here. The
        // annotations keep order out of both fastjson and Jackson output, so only seq is written.
        return seq.shortValue();
    }

    public Short getSeq() {
        return seq;
    }

    public void setSeq(Short seq) {
        this.seq = seq;
    }

	public String getCloudNum() {
		return cloudNum;
	}

	public void setCloudNum(String cloudNum) {
		this.cloudNum = cloudNum;
	}

	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getHomeNum() {
		return homeNum;
	}

	public void setHomeNum(String homeNum) {
		this.homeNum = homeNum;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public boolean isAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(boolean allUserApp) {
		this.allUserApp = allUserApp;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		// Stored lowercased, e.g. "GL" is kept as "gl"; null stays null.
		this.number = number==null? null:number.toLowerCase();
	}

	public String getIsv() {
		return localIsv;
	}

	public void setIsv(String isv) {
		this.localIsv = isv;
	}

	public String getData() {
		return data;
	}

	@SuppressWarnings("unchecked")
    public void setData(String data) {
		this.data = data;
		// Blank data is still stored but not parsed, so the derived fields keep their earlier
		// values.
		if(StringUtils.isNotBlank(data)){
		    // Parses data as a JSON object; the casts expect string values under the three keys
		    // read below.
		    Map<String,String> obj = (Map<String,String>)SerializationUtils.fromJsonString(data, Map.class);
		    String mainFormType = (String) obj.get(MAINFORMTYPE);
		    // A missing or blank entry keeps the earlier cached value instead of clearing it.
		    if (StringUtils.isNotBlank(mainFormType)) {
				this.setMainFormType(mainFormType);
		    }
			String homeURL = (String) obj.get(HOMEURL);
			if (StringUtils.isNotBlank(homeURL)) {
				this.setHomeURL(homeURL);
			}

      //isv存在data字段里
      String isvVal = obj.get(ISV);
      if (StringUtils.isNotBlank(isvVal)) {
        this.setIsv(isvVal);
      }

		}
	}

	public boolean isRealRuntime() {
		return realRuntime;
	}

	public void setRealRuntime(boolean realRuntime) {
		this.realRuntime = realRuntime;
	}

	public String getMainFormType() {
		return localMainFormType;
	}

	private void setMainFormType(String mainFormType) {
		this.localMainFormType = mainFormType;
	}

	public String getHomeURL() {
		return localHomeURL;
	}

	private void setHomeURL(String homeURL) {
		this.localHomeURL = homeURL;
	}

	public String getNodeType() {
		// Fixed node type for every AppInfo, reported through NodeInfo.
		return "app";
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getDeployStatus() {
		// AppMetadataCache.getVisibleAndEnableAppInfos keeps only entries whose status equals "2"
		// and that are also visible.
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

}
