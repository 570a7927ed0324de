/*
 * Serves as the base of validators that run within an operation: the caller supplies a
 * ValidateContext, the data entities, an entity key and a validation configuration map, then calls
 * validate, which each subclass implements. Subclasses report findings through the addMessage
 * family, which prefixes the text with a row value or a bill number, records a ValidationErrorInfo
 * in this validator's ValidateResult and lists the entity in falseDataEntities. An optional
 * precondition is read from the configuration map and parsed once into a BOSExpression.
 * preparePropertys reports its variables, or fails fast when it does not parse. Most message and
 * option helpers read validateContext, so it must be set before validate runs.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractValidator {
	private static final String KEY_PRECONDITION = "preCondition";
	private static final String KEY_RULECONDITION = "ruleCondition";
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	private ValidatePriority validatePriority = ValidatePriority.Normal;
	
	private int seq = 0;

	private String instanceId;
	
	@KSMethod
	public ValidatePriority getValidatePriority() {
		return validatePriority;
	}

	@KSMethod
	public void setValidatePriority(ValidatePriority validatePriority) {
		this.validatePriority = validatePriority;
	}

	@KSMethod
	public int getSeq() {
		return seq;
	}

	@KSMethod
	public void setSeq(int seq) {
		this.seq = seq;
	}
	

	/**
	 * Holds the validation configuration map; getValidationValueByKey, getPreCondition and
	 * getErrorWhenExpressIsTrue read keys such as description, preCondition and trueThrow from it.
	 */
	Map<String, Object> validation;
	/**
	 * Caches the parsed precondition, filled lazily by getPreConditionExpr.
	 */
	private BOSExpression preConditionExpr;
	String operationName;
	String OperateType;
	String OperateKey;

	@KSMethod
	public String getOperateType() {
		return OperateType;
	}

	public void setOperateType(String operateType) {
		OperateType = operateType;
	}

	@KSMethod
	public String getOperateKey() {
		return OperateKey;
	}

	public void setOperateKey(String operateKey) {
		OperateKey = operateKey;
	}

	protected ValidateContext validateContext;

	public OperateOption getOption() {
		return validateContext.getOption();
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public void setExtendedDataEntitySet(ExtendedDataEntitySet extendedDataEntitySet) {
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	protected ExtendedDataEntitySet extendedDataEntitySet;

	@KSMethod
	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	protected ExtendedDataEntity[] dataEntities;
	protected String entityKey;
	/**
	 * Sets the level used when a message is added without one, and the level addPromptInfo checks
	 * for Warning; it defaults to FatalError.
	 */
	protected ErrorLevel errorLevel = ErrorLevel.FatalError;

	protected ValidateResult validateResult;
	/**
	 * When true, multi-record runs prefix message text with the bill number (see addMessage).
	 */
	protected boolean addBillNoForContent = true;

	public boolean isAddBillNoForContent() {
		return addBillNoForContent;
	}

	public void setAddBillNoForContent(boolean addBillNoForContent) {
		this.addBillNoForContent = addBillNoForContent;
	}

	/**
	 * Gains one entry per recorded message, so an entity reported twice appears twice.
	 */
	List<ExtendedDataEntity> falseDataEntities = new ArrayList<>();

	/**
	 * initValidateResult is overridable, and an override runs here, before the subclass's own
	 * field initializers.
	 */
	public AbstractValidator() {
		initValidateResult();
	}

	public ValidateResult getValidateResult() {
		return validateResult;
	}

	public List<ExtendedDataEntity> getFalseDataEntities() {
		return falseDataEntities;
	}

	protected void initValidateResult() {
		validateResult = new ValidateResult();
	}
	
	/**
	 * These three helpers use the operation name as the title and fix the level themselves,
	 * ignoring the validator's default errorLevel.
	 */
	@KSMethod
	protected void addWarningMessage(ExtendedDataEntity dataEntity, String content){
		String title = getOperationName();
		addMessage(dataEntity, title, content, ErrorLevel.Warning);
	}

	@KSMethod
	protected void addErrorMessage(ExtendedDataEntity dataEntity, String content){
		String title = getOperationName();
		addMessage(dataEntity, title, content, ErrorLevel.Error);
	}
	
	@KSMethod
	protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String content){
		String title = getOperationName();
		addMessage(dataEntity, title, content, ErrorLevel.FatalError);
	}

	protected void addMessage(ExtendedDataEntity dataEntity, String content) {
		String title = getOperationName();
		addMessage(dataEntity, title, content, getErrorLevl());
	}

	protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel) {
		String title = getOperationName();
		addMessage(dataEntity, title, content, errorLevel);
	}

	/**
	 * Builds and records one message. A null errorLevel falls back to getErrorLevl. Only Warning,
	 * Error and FatalError are recorded; any other level changes nothing. validateContext must be
	 * set, because its validate prefix is read first.
	 */
	protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel) {
		Object pkId = dataEntity.getBillPkId();
		int dataIndex = dataEntity.getDataEntityIndex();
		errorLevel = errorLevel == null ? getErrorLevl() : errorLevel;

		// With a validate prefix, the named property is read from this row and its value leads the
		// text. For example, prefix value 10 and content "Qty missing" give "10： Qty missing",
		// where the separator comes from a localized resource.
		String propPrefix = validateContext.getValidatePrefix();
		if (StringUtils.isNotBlank(propPrefix)) {
			RowDataModel rowDataModel = new RowDataModel(entityKey, validateContext.getSubEntityType());
			rowDataModel.setRowContext(dataEntity.getDataEntity());
			OutValue<Object> outValue = new OutValue<Object>();
			rowDataModel.tryGetValue(propPrefix, outValue);
			if (!ObjectUtils.isEmpty(outValue.get())) {
				content = String.format("%s%s %s", outValue.get(), ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA), content);
			}
		} else if (!checkValidateSingleData() && StringUtils.isNotBlank(dataEntity.getBillNo()) && isAddBillNoForContent()) {
			content = dataEntity.getBillNo() + ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA)
					+ " " + content;
		}
		if (errorLevel == ErrorLevel.Error || errorLevel == ErrorLevel.FatalError
				|| errorLevel == ErrorLevel.Warning) {
			// Any non-blank validation error code on the entity maps to the AttTimeout code;
			// otherwise the generic errorcode_001 is used.
			String errorCode = StringUtils.isNotBlank(dataEntity.getValidataErrorCode())
					? ValidataErrorCode.AttTimeout.getCode() : "errorcode_001";

			ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, dataEntity.getRowIndex(), errorCode,
					title, content, errorLevel);
			info.setEntityKey(this.getEntityKey());
			info.setSubRowIndex(dataEntity.getSubRowIndex());
			validateResult.addErrorInfo(info);
			// The entity is added for warnings too, so falseDataEntities is not limited to errors.
			falseDataEntities.add(dataEntity);
		}
	}

	protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel, String pattern) {
		String title = getOperationName();
		addMessage(dataEntity, title, content, errorLevel, pattern);
	}

	/**
	 * Follows the same steps as the four-argument overload, except that pattern is handed on to
	 * ValidationErrorInfo; any change to one overload's prefix or level rules needs the same
	 * change in the other.
	 */
	protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel,
			String pattern) {
		Object pkId = dataEntity.getBillPkId();
		int dataIndex = dataEntity.getDataEntityIndex();
		errorLevel = errorLevel == null ? getErrorLevl() : errorLevel;

		String propPrefix = validateContext.getValidatePrefix();
		if (StringUtils.isNotBlank(propPrefix)) {
			RowDataModel rowDataModel = new RowDataModel(entityKey, validateContext.getSubEntityType());
			rowDataModel.setRowContext(dataEntity.getDataEntity());
			OutValue<Object> outValue = new OutValue<Object>();
			rowDataModel.tryGetValue(propPrefix, outValue);
			if (!ObjectUtils.isEmpty(outValue.get())) {
				content = String.format("%s%s %s", outValue.get(), ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA), content);
			}
		} else if (!checkValidateSingleData() && StringUtils.isNotBlank(dataEntity.getBillNo()) && isAddBillNoForContent()) {
			content = dataEntity.getBillNo() + ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA)
					+ " " + content;
		}
		if (errorLevel == ErrorLevel.Error || errorLevel == ErrorLevel.FatalError
				|| errorLevel == ErrorLevel.Warning) {
			String errorCode = StringUtils.isNotBlank(dataEntity.getValidataErrorCode())
					? ValidataErrorCode.AttTimeout.getCode() : "errorcode_001";

			ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, dataEntity.getRowIndex(), errorCode,
					title, content, errorLevel, pattern);
			info.setEntityKey(this.getEntityKey());
			info.setSubRowIndex(dataEntity.getSubRowIndex());
			validateResult.addErrorInfo(info);
			falseDataEntities.add(dataEntity);
		}
	}

	/**
	 * Returns the variable names FormulaEngine finds in expr. Any Throwable, parse errors
	 * included, is rethrown as a KDBizException whose message names the bill type, the operation,
	 * the validation description, the expression and the cause; building that message needs
	 * validation and validateContext to be set.
	 */
	protected String[] extractVariables(String expr) {
		String[] fieldKeys = null;
		try {
			fieldKeys = FormulaEngine.extractVariables(expr);
		} catch (Throwable exp) {
			LocaleString validationDesc = LocaleString.fromMap((Map) this.getValidationValueByKey("description"));
			String errMessage = String.format(ResManager.loadKDString("%1$s-%2$s，%3$s表达式(%4$s)：%5$s","AbstractValidator_4", BOS_ENTITY_METADATA, new Object[0]),
					this.getValidateContext().getBillEntityType().getDisplayName().toString(), this.getOperationName(), validationDesc.toString(), expr,
					exp.getMessage());
			throw new KDBizException(exp, new ErrorCode("", errMessage), new Object[0]);
		}

		return fieldKeys;
	}

	public void setErrorLevel(ErrorLevel errorLevel) {
		this.errorLevel = errorLevel;
	}

	public ErrorLevel getErrorLevl() {
		return errorLevel;
	}

	/**
	 * True only when trueThrow holds Boolean.TRUE; a string "true" or a missing key gives false.
	 */
	protected boolean getErrorWhenExpressIsTrue() {
		return Boolean.TRUE.equals(this.getValidationValueByKey("trueThrow"));
	}

	/**
	 * Returns null for a missing key; validation must already be set, or this throws
	 * NullPointerException.
	 */
	protected Object getValidationValueByKey(String key) {
		return this.validation.containsKey(key) ? this.validation.get(key) : null;
	}

	/**
	 * Fills a blank name from the context once and caches it. With no name and no context, it
	 * returns a localized unknown-method text without caching it. A blank but non-null name with
	 * no context is returned as is.
	 */
	public String getOperationName() {
		if (StringUtils.isBlank(operationName) && validateContext != null) {
			operationName = validateContext.getOperateName();
		}
		return operationName == null ? ResManager.loadKDString("未知方法", "AbstractValidator_1", BOS_ENTITY_METADATA) : operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public void setValidateContext(ValidateContext validateContext) {
		this.validateContext = validateContext;
	}

	@KSMethod
	public Map<String, Object> getValidation() {
		return this.validation;
	}

	public void setValidation(Map<String, Object> validation) {
		this.validation = validation;
	}

	/**
	 * Returns the string under preCondition.ruleCondition, or an empty string when the
	 * configuration, the preCondition map or the ruleCondition key is missing.
	 */
	@KSMethod
	public String getPreCondition() {
		String preCondition = "";
		if (this.getValidation() == null) {
			return preCondition;
		} else {
			Map<String, Object> preCondMap = (Map) this.getValidation().get("preCondition");
			if (preCondMap != null && preCondMap.containsKey("ruleCondition")) {
				preCondition = (String) preCondMap.get("ruleCondition");
			}

			return preCondition;
		}
	}

	/**
	 * Parses only on the first call; a later setValidation does not refresh the cached expression.
	 */
	public BOSExpression getPreConditionExpr() {
		if (this.preConditionExpr == null) {
			this.preConditionExpr = new BOSExpression(this.getPreCondition());
		}

		return this.preConditionExpr;
	}

	public void initializeConfiguration() {
	}

	public void initialize() {
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	/**
	 * Returns the precondition's variable names as a new mutable set. A precondition that fails to
	 * parse throws a KDBizException naming the bill type, the operation, the validation
	 * description, the expression and the parse error.
	 */
	public Set<String> preparePropertys() {
		BOSExpression expr = this.getPreConditionExpr();
		if (expr.isError()) {
			LocaleString validationDesc = LocaleString.fromMap((Map) this.getValidationValueByKey("description"));
			String errMessage = String.format(ResManager.loadKDString("%1$s-%2$s，%3$s前置条件(%4$s)：%5$s","AbstractValidator_2", BOS_ENTITY_METADATA, new Object[0]),
					this.getValidateContext().getBillEntityType().getDisplayName().toString(), this.getOperationName(), validationDesc.toString(),
					expr.getExpression(), expr.getErrMessage());
			throw new KDBizException(errMessage);
		} else {
			return new HashSet<>(expr.getVars());
		}
	}

	/**
	 * True only for a non-batch run of at most one entity, meaning the batchImport and
	 * batchOpExecute options are both false and getDataEntityLength is at most 1. Any exception,
	 * such as a missing context or option, yields false, so the bill number prefix stays enabled.
	 */
	private boolean checkValidateSingleData() {
		boolean result = false;

		try {
			int dataEntityLength = this.getValidateContext().getDataEntityLength();
			boolean batchImport = Boolean
					.parseBoolean(this.getOption().getVariableValue("batchImport", String.valueOf(false)));
			boolean batchOpExecute = Boolean
					.parseBoolean(this.getOption().getVariableValue("batchOpExecute", String.valueOf(false)));
			result = !batchImport && !batchOpExecute ? dataEntityLength <= 1 : false;
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Subclasses inspect dataEntities here and report through the addMessage helpers.
	 */
	public abstract void validate();

	/**
	 * Climbs to the root entity type and finds fieldKey there. It returns the name of the entry
	 * that owns the field, or null when the field sits directly on the main entity.
	 */
	protected String getEntryKeyByFieldKey(EntityType entityType, String fieldKey) {
		EntityType mainType;
		// 向上找到根实体类型
		for (mainType = entityType; mainType.getParent() != null; mainType = (EntityType) mainType.getParent()) {
		}
		IDataEntityProperty property = mainType.findProperty(fieldKey);
		return property.getParent() instanceof MainEntityType ? null : property.getParent().getName();
	}

	/**
	 * Subclasses return true to declare support for split-page runs; the default declines.
	 */
	public boolean isSupportSplitPageMode() {
		return false;
	}

	/**
	 * Adds a field hint to the result. Nothing is added without a context or option, nor when
	 * option ignoreinteraction or ignorewarn is true while this validator's errorLevel is Warning.
	 */
	protected void addPromptInfo(FieldPos fieldPos) {
		if (getValidateContext() == null || getOption() == null) {
			return;
		}
		boolean ignoreInteraction = Boolean
				.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false)));
		boolean ignoreWarn = Boolean
				.parseBoolean(getOption().getVariableValue("ignorewarn", String.valueOf(false)));
		if ((ignoreInteraction || ignoreWarn) && errorLevel == ErrorLevel.Warning) {
			return;
		}
		validateResult.addPromptField(fieldPos);
	}
	
	/**
	 * Generated on the first call and then stable for this instance.
	 */
	public String getValidatorId() {
		if (instanceId == null) {
			instanceId = Uuid8.generateShortUuid();
		}
		return instanceId;
	}
}
