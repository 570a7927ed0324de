-- Plain schema of the in-memory database behind the kd.bos.db stand-in (run once, at first use).
-- Rows are put in by each job's caller (tests, example), never here.

-- operation catalogue (OperationTypeCache)
CREATE TABLE t_meta_bizapp (FID VARCHAR(36) PRIMARY KEY, FNUMBER VARCHAR(50));
CREATE TABLE t_bas_operation (FID BIGINT PRIMARY KEY, FKEY VARCHAR(50), FNAME VARCHAR(100), FOPERATIONTYPE VARCHAR(50),
    FTYPE VARCHAR(20), FMODELTYPE VARCHAR(50), FWEBCLASS VARCHAR(255), FCLASS VARCHAR(255), FBIZAPP VARCHAR(36));
CREATE TABLE t_bas_operation_l (FPKID VARCHAR(36), FID BIGINT, FLOCALEID VARCHAR(10), FNAME VARCHAR(100));
CREATE TABLE t_dm_operation (FID VARCHAR(36) PRIMARY KEY, FNUMBER VARCHAR(50), FAPPLICATIONRANGE INT, FFORMID VARCHAR(50),
    FMODELNUMBER VARCHAR(50), FISV VARCHAR(50), FFORMSERVICECLASS VARCHAR(255), FOPSERVICECLASS VARCHAR(255),
    FWEBAPICLASS VARCHAR(255), FENABLE CHAR(1));
CREATE TABLE t_dm_operation_l (FPKID VARCHAR(36), FID VARCHAR(36), FLOCALEID VARCHAR(10), FNAME VARCHAR(100), FDESC VARCHAR(255));
CREATE TABLE t_dm_operationapp (FPKID VARCHAR(36), FID VARCHAR(36), FBASEDATAID VARCHAR(36));

-- operation business-rule (op service) catalogue (OpBizRuleTypeLoader)
CREATE TABLE t_dm_opservice (FID VARCHAR(36) PRIMARY KEY, FNUMBER VARCHAR(50), FAPPLICATIONRANGE INT, FFORMID VARCHAR(50),
    FISV VARCHAR(50), FCLASS VARCHAR(255), FOPWHITELIST VARCHAR(500), FOPBLACKLIST VARCHAR(500), FISDESIGN CHAR(1),
    FENABLE CHAR(1));
CREATE TABLE t_dm_opservice_l (FPKID VARCHAR(36), FID VARCHAR(36), FLOCALEID VARCHAR(10), FNAME VARCHAR(100), FDESC VARCHAR(255));
CREATE TABLE t_dm_opserviceapp (FPKID VARCHAR(36), FID VARCHAR(36), FBASEDATAID VARCHAR(36));
CREATE TABLE T_BAS_OperationTaskDef (FKEY VARCHAR(50), FCLASS VARCHAR(255));

-- function catalogue: translated designs (FunctionTypes) and extension functions (ExtFuncTypesLoader)
CREATE TABLE t_meta_formdesign_l (FPKID VARCHAR(36), FID VARCHAR(36), FLOCALEID VARCHAR(10), FDATA CLOB);
CREATE TABLE bos_devp_billfunction (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), classname VARCHAR(255),
    "desc" VARCHAR(500), defformula VARCHAR(500), returntype VARCHAR(50), functype VARCHAR(20), formid VARCHAR(50),
    showseq INT NOT NULL DEFAULT 0, enable CHAR(1), sysdisable BOOLEAN);

-- user settings and ISV beans (UserConfig, ISVInfo)
CREATE TABLE T_BAS_USERCONFIG (FUSERCONFIGID VARCHAR(36) PRIMARY KEY, FKEY VARCHAR(100), FUSERID BIGINT, FSETTING CLOB);
CREATE TABLE T_BAS_ISV (FID VARCHAR(36) PRIMARY KEY, FISVID VARCHAR(50), FNAME VARCHAR(100), FTYPE VARCHAR(20),
    FDESCRIPTION VARCHAR(500));

-- deployment log written by FlexEntireData
CREATE TABLE T_LOG_DEPLOY_HIS (FID BIGINT PRIMARY KEY, FPACKAGEID BIGINT, FTYPE VARCHAR(10), FCATEGORY VARCHAR(10),
    FVER VARCHAR(20), FCONTENT CLOB);

-- async operation-service log (AsyncOpBizRuleActionService stand-in, AbstractAsyncOpBizRuleAction)
CREATE TABLE t_log_asyncop (fid BIGINT PRIMARY KEY, fentity VARCHAR(100), fbillid VARCHAR(50), fbillno VARCHAR(100),
    fop VARCHAR(100), fbizrule VARCHAR(100), fstatus CHAR(1));

-- full-text index settings (FullTextIndexQuery)
CREATE TABLE t_bas_fulltextindex (FENTITYNUMBER VARCHAR(100) PRIMARY KEY, FFIELDNAME VARCHAR(255), FSYNCTIME TIMESTAMP);

-- flex (auxiliary property) metadata (FlexType, FlexProperty, FlexEntityMetaUtils, FlexProp)
CREATE TABLE T_BAS_FLEX (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR(50), FSEPARATOR VARCHAR(10), FDISPLAYFORMAT INT,
    FTABLE VARCHAR(100), FFORMID VARCHAR(100), FBASEDATASERVICE VARCHAR(255), FDISPLAYPROPERTY VARCHAR(255));
CREATE TABLE T_BAS_FLEX_L (FPKID VARCHAR(36), FID BIGINT, FLOCALEID VARCHAR(10), FNAME VARCHAR(100));
CREATE TABLE T_BAS_FLEX_PROPERTY (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FNUMBER VARCHAR(50), FNAME VARCHAR(100),
    FVALUETYPE VARCHAR(10), FVALUESOURCE VARCHAR(100), FFLEXFIELD VARCHAR(50), FDATATYPE VARCHAR(10), FINDEX INT,
    FDATAMAXLEN SMALLINT, FASSISTANTTYPE VARCHAR(50), FSTATUS VARCHAR(10), FENABLE VARCHAR(10), FORGFUNC BIGINT,
    FFILTERCONDITION_TAG CLOB, FDISPROPS VARCHAR(255));
CREATE TABLE T_BAS_FLEX_PROPERTY_L (FPKID VARCHAR(36), FENTRYID BIGINT, FLOCALEID VARCHAR(10), FNAME VARCHAR(100));
CREATE TABLE t_ORG_BizList (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR(50), FISBASETYPE CHAR(1));

-- flow instances, whose number a failing flow rule reports (KR)
CREATE TABLE kf_instance (id BIGINT PRIMARY KEY, number VARCHAR(50));

-- main-org default control strategy (MainOrgProp)
CREATE TABLE t_bd_defaultctrlstrategy (FID VARCHAR(36) PRIMARY KEY, FBASEDATAID VARCHAR(100));

-- countries, admin divisions and their levels (ORMUtil), one column per field of the entity
CREATE TABLE bd_country (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), enable CHAR(1));
CREATE TABLE bd_admindivisionlevel (id BIGINT PRIMARY KEY, name VARCHAR(100), country BIGINT, level INT, enable CHAR(1));
CREATE TABLE bd_admindivision (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), parent BIGINT,
    basedatafield VARCHAR(100), fullspell VARCHAR(255), simplespell VARCHAR(50), description VARCHAR(255),
    citynumber VARCHAR(50), iscity CHAR(1), areacode VARCHAR(20), longnumber VARCHAR(255), fullname VARCHAR(255),
    isleaf CHAR(1), enable CHAR(1), country BIGINT, level INT, issystem CHAR(1), createtime TIMESTAMP,
    modifytime TIMESTAMP);

-- organisations and org view schemes (org service stand-in), one column per field
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), enable CHAR(1), status CHAR(1),
    parent BIGINT);
CREATE TABLE bos_org_viewschema (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), treetype VARCHAR(50),
    isdefault CHAR(1));

-- a base data with name versions (NameVersionService): header, "name$version" entry rows, their translations
CREATE TABLE t_bd_nvdata (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR(50), FNAME VARCHAR(100));
CREATE TABLE t_bd_nvdata_entry (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FNAME VARCHAR(100), FSTARTDATE TIMESTAMP,
    FENDDATE TIMESTAMP, FENABLE CHAR(1));
CREATE TABLE t_bd_nvdata_entry_l (FPKID VARCHAR(36), FENTRYID BIGINT, FLOCALEID VARCHAR(10), FNAME VARCHAR(100));

-- a sample base data (tests build its type with EntityTypeBuilder.buildBaseDataType and this alias)
CREATE TABLE t_bd_customer (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR(50), FNAME VARCHAR(100), MASTERID BIGINT);
-- stored flex values of a flex type (its FTABLE): id and the JSON of dimension values
CREATE TABLE t_bd_flexdata (FID BIGINT PRIMARY KEY, FVALUE VARCHAR(1000));

-- precision of a material in each of its measure units (FmtInfoUtils), one column per field
CREATE TABLE bd_multimeasureunit (id BIGINT PRIMARY KEY, materialid BIGINT, measureunitid BIGINT, precision INT);
-- a sample source bill referenced by other bills (RefBillProp)
CREATE TABLE t_bill_source (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR(50));
