/*
 * Describes one kind of operation business rule: its localized name and description, runClass and
 * settingFormId strings, sequence number, disable and design flags, where it applies, operation
 * white and black lists, and which source and app it came from. OpBizRuleTypeLoader fills
 * instances either from XML resources or from database rows and reads them back through these
 * accessors. The id serves as primary key and is created on first read when blank. copy() builds a
 * separate instance, with its own LocaleString objects for name and desc.
 */
package kd.bos.entity.operate.bizrule;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OpBizRuleType implements Serializable {
    private static final long serialVersionUID = 6372352151454166434L;

    private String id;
    private LocaleString name;
    private LocaleString desc;
    private String runClass;
    private String settingFormId;
    private int seq;
    private boolean disable;
    /**
     * For database-defined types the loader sets this to the negation of the fisdesign column.
     */
    private boolean designForbid;

    /**
     * In the loader, value 1 makes further database rows for the same service append their app
     * numbers to appliedAppNumbers, and other values keep the first row's app.
     */
    private int appliedRange;
    /**
     * Comma-separated app numbers. load(String[]) splits this on commas and keeps the type when
     * any part matches a requested app, and keeps it regardless when the value is null.
     */
    private String appliedAppNumbers;
    private String appliedEntityNumber;

    private String opBlackList;
    private String opWhiteList;
    
    /**
     * The loader sets this to XML for types read from resource files and to DM_EXT for database
     * rows; srcApp then holds the cloud number or the app numbers respectively.
     */
    private OpDefinitionSource srcType;
    private String srcApp;    

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // A blank id is replaced by DB.genStringId and stored, so later reads return the same id
        // until setId changes it.
        if (StringUtils.isBlank(id)) {
            id = DB.genStringId("");
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return this.name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public LocaleString getDesc() {
        return this.desc;
    }

    public void setDesc(LocaleString desc) {
        this.desc = desc;
    }

    @SimplePropertyAttribute
    public String getRunClass() {
        return this.runClass;
    }

    public void setRunClass(String runClass) {
        this.runClass = runClass;
    }

    @SimplePropertyAttribute
    public String getSettingFormId() {
        return this.settingFormId;
    }

    public void setSettingFormId(String settingFormId) {
        this.settingFormId = settingFormId;
    }

    @SimplePropertyAttribute
    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * This property and DesignForbid give their property names explicitly, unlike the other
     * annotated getters.
     */
    @SimplePropertyAttribute(name = "Disable")
    public boolean isDisable() {
        return this.disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @SimplePropertyAttribute(name = "DesignForbid")
    public boolean isDesignForbid() {
        return this.designForbid;
    }

    public void setDesignForbid(boolean designForbid) {
        this.designForbid = designForbid;
    }

    @SimplePropertyAttribute
    public int getAppliedRange() {
        return this.appliedRange;
    }

    public void setAppliedRange(int appliedRange) {
        this.appliedRange = appliedRange;
    }

    @SimplePropertyAttribute
    public String getAppliedAppNumbers() {
        return this.appliedAppNumbers;
    }

    public void setAppliedAppNumbers(String appliedAppNumbers) {
        this.appliedAppNumbers = appliedAppNumbers;
    }

    @SimplePropertyAttribute
    public String getAppliedEntityNumber() {
        return this.appliedEntityNumber;
    }

    public void setAppliedEntityNumber(String appliedEntityNumber) {
        this.appliedEntityNumber = appliedEntityNumber;
    }
    
    @SimplePropertyAttribute
    public String getOpBlackList() {
        return opBlackList;
    }

    public void setOpBlackList(String opBlackList) {
        this.opBlackList = opBlackList;
    }

    @SimplePropertyAttribute
    public String getOpWhiteList() {
        return opWhiteList;
    }

    public void setOpWhiteList(String opWhiteList) {
        this.opWhiteList = opWhiteList;
    }
    
    /**
     * Copies field by field. name and desc are rebuilt through LocaleString.fromMap, so localizing
     * the copy leaves this instance's texts as they are; every other field is assigned directly.
     * The raw id field is copied, so a blank id stays blank until getId is called on the copy.
     */
    public OpBizRuleType copy() {
		OpBizRuleType obj = new OpBizRuleType();
		obj.settingFormId = this.settingFormId;
		obj.seq = this.seq;
		obj.runClass = this.runClass;
		obj.opWhiteList = this.opWhiteList;
		obj.opBlackList = this.opBlackList;
		obj.name = LocaleString.fromMap(this.name);
		obj.disable = this.disable;
		obj.designForbid = this.designForbid;
		obj.desc = LocaleString.fromMap(this.desc);
		obj.appliedRange = this.appliedRange;
		obj.appliedEntityNumber = this.appliedEntityNumber;
		obj.id = this.id;
		obj.appliedAppNumbers = this.appliedAppNumbers;
		obj.srcType = this.srcType;
		obj.srcApp = this.srcApp;
		return obj;
	}

	/**
	 * Unlike the other properties, srcType and srcApp carry no SimplePropertyAttribute on their
	 * getters.
	 */
	public OpDefinitionSource getSrcType() {
		return srcType;
	}

	public void setSrcType(OpDefinitionSource srcType) {
		this.srcType = srcType;
	}

	public String getSrcApp() {
		return srcApp;
	}

	public void setSrcApp(String srcApp) {
		this.srcApp = srcApp;
	}
	
}
