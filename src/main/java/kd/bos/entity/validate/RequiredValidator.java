/*
 * Reports rows whose field has no value, either always or only when a configured condition
 * expression is true. The constructor reads the condition from the field's rule metadata (or from
 * its entry's), parses it into an expression, and throws at once on broken JSON or bad syntax.
 * preparePropertys adds the expression's variables to the fields that are loaded, and
 * initializeConfiguration checks those variables against the entity. validate then walks each row,
 * evaluates the condition, and sends the row to a geo-point, bill-number, multilingual or plain
 * check; each check builds a localized message and a field prompt through buildErrMessage.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.coderule.api.ICoreCodeRuleService;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IFieldRuleHandle;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.validate.FieldChecker;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <pre>
 * 字段必录校验
 *
 */
@SdkPublic
public class RequiredValidator extends SingleFieldValidator {

    /**
     * Resource project key used for every loadKDString lookup in this class.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    /**
     * Description of the rule from the validation configuration. It is set only in
     * initializeConfiguration, so syntax messages thrown by the constructor show an empty
     * description.
     */
    private LocaleString desc;
    /**
     * Raw condition text. When it is null or blank, the field is required on every row.
     */
    private String express;
    /**
     * Parsed condition. It is non-null only when express is non-blank and parsed without error,
     * and it drives both preparePropertys and the row skipping in validate.
     */
    private BOSExpression expr;

    /**
     * 单详录必录校验
     *
     * @param vProperty      字段的Java Bean
     * @param fieldKey       单详录的Key
     * @param fieldName      单详录的名称
     * @param valueComparator 值比较器
     * @see IValueComparator
     */
	public RequiredValidator(DynamicProperty vProperty, String fieldKey, String fieldName,
			IValueComparator valueComparator) {
        this.vProperty = vProperty;
		// A blank condition means no condition applies.
		String mustInputCondition = "";
		if (vProperty instanceof IFieldRuleHandle) {
			mustInputCondition = ((IFieldRuleHandle) vProperty).getMustInputCondition();

			//起始时间与结束时间为范围关联时
			if (StringUtils.isBlank(mustInputCondition)) {
				// The end field of a time range that has no condition of its own takes the start
				// field's condition. The start field is found by its related name among the
				// properties of the same parent, and the copy is written onto the property object
				// itself.
				if ((vProperty instanceof TimeProp) && (!((TimeProp) vProperty).isStartTimeRange())) {
					String relatedTime = ((TimeProp) vProperty).getRelateTimeRange();
					IDataEntityProperty relatedTimeProp  = vProperty.getParent().getProperties().get(relatedTime);
						if (relatedTimeProp instanceof IFieldRuleHandle) {
							((TimeProp)vProperty).setMustInputCondition(((IFieldRuleHandle)relatedTimeProp).getMustInputCondition());
						}
				} else if ((vProperty instanceof DateTimeProp) && !((DateTimeProp) vProperty).isStartDateTimeRange()) {
					String relatedDate = ((DateTimeProp) vProperty).getRelateDateTimeRange();
					IDataEntityProperty relatedDateProp = vProperty.getParent().getProperties().get(relatedDate);
						if (relatedDateProp instanceof IFieldRuleHandle) {
							((DateTimeProp)vProperty).setMustInputCondition(((IFieldRuleHandle)relatedDateProp).getMustInputCondition());
						}
				}
				// Read again so that a condition copied from the start field is used.
				mustInputCondition = ((IFieldRuleHandle) vProperty).getMustInputCondition();
			}
		}

        if (StringUtils.isNotBlank(mustInputCondition)) {
            Map<String, Object> mustInputMap = new HashMap<>();
            try {
                // The condition is stored as a JSON object, and only its "RuleCondition" entry is
                // used below.
                mustInputMap = SerializationUtils.fromJsonString(mustInputCondition, HashMap.class);
            } catch (Exception exception) {
                // Unparseable JSON throws a KDBizException that names the field's display name.
                throw new KDBizException(buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段%s的必录条件表达式已遭到破坏，请重新设置。", "RequiredValidator_8", BOS_ENTITY_METADATA, new Object[0]), vProperty.getDisplayName())));
            }

            express = (String) mustInputMap.get("RuleCondition");
            if (StringUtils.isNotBlank(express)) {
                this.expr = new BOSExpression(express);
                // The expression is compiled here, so syntax errors surface when the validator is
                // built rather than while rows are validated.
                if (expr.isError()) {
                    throw new KDBizException(buildSyntaxErrMessage(expr.getErrMessage()));
                }
            }
        }

        // An entry property can carry its own condition. When that condition is non-blank, it
        // replaces the express and expr set above.
        if (vProperty instanceof EntryProp) {
            String entryMustInputCondition = ((EntryProp) vProperty).getMustInputCondition();
            if (StringUtils.isNotBlank(entryMustInputCondition)) {
                Map<String, Object> entryMustInputMap = new HashMap<>(16);
                try {
                    entryMustInputMap = SerializationUtils.fromJsonString(entryMustInputCondition, HashMap.class);
                } catch (Exception exception) {
                    throw new KDBizException(buildSyntaxErrMessage(String.format(ResManager.loadKDString("单据体%s的必录条件表达式已遭到破坏，请重新设置。", "RequiredValidator_11", BOS_ENTITY_METADATA, new Object[0]), vProperty.getDisplayName())));
                }

                express = (String) entryMustInputMap.get("RuleCondition");
                if (StringUtils.isNotBlank(express)) {
                    this.expr = new BOSExpression(express);
                    if (expr.isError()) {
                        throw new KDBizException(buildSyntaxErrMessage(expr.getErrMessage()));
                    }
                }
            }
        }

        this.fieldName = fieldName;
		this.fieldKey = fieldKey;
		this.valueComparetor = valueComparator;
	}
	
	@Override
	public Set<String> preparePropertys() {
		// 读取字段
		Set<String> propertySet = super.preparePropertys();
		// The condition's variables are added so that the fields it reads are loaded with the
		// rows. With no condition, or no variables, the set is returned unchanged.
		if (expr != null) {
			Set<String> mustConditionDepField = expr.getVars();
			if (mustConditionDepField == null || mustConditionDepField.size() == 0) {
				return propertySet;
			}
			propertySet.addAll(mustConditionDepField);
		}
		return propertySet;
	}
	
	@Override
	public void initializeConfiguration() {
		// 读取配置信息
		super.initializeConfiguration();
		
		// Without a condition there is nothing to check, and desc stays null.
		if (StringUtils.isBlank(express)) {
			return;
		}

		// desc is set before the field checks, so that their syntax-error messages name the rule.
		this.desc = LocaleString.fromMap((Map<String, String>) this.getValidationValueByKey("description"));
		// Every variable must exist on the context's sub-entity type, and they may not come from
		// more than one entry. For example, variables from two entries are reported with the entry
		// names joined by "+".
		FieldChecker fieldChecker = new FieldChecker(getValidateContext().getSubEntityType());
		fieldChecker.check(expr.getVars());
		if (fieldChecker.isNotExistsFields()) {
			throw new KDBizException(buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段%s不存在", "RequiredValidator_9", BOS_ENTITY_METADATA, new Object[0]),
					StringUtils.join(fieldChecker.getNotExistsFields().toArray(), ","))));
		}
		if (fieldChecker.isOverEntry()) {
			throw new KDBizException(buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段不允许来自于多个单据体(%s)", "RequiredValidator_10", BOS_ENTITY_METADATA, new Object[0]), fieldChecker.getOverEntryNames("+"))));
		}
	}
	
	public RequiredValidator() {
		super();
	}

    @Override
    public void validate() {
        // isBillNo is true only for a bill type whose bill-number field key equals fieldKey. That
        // field goes to validateBillNo, which ignores enableNull.
        MainEntityType mainType = getValidateContext().getBillEntityType();
        boolean isBillNo = (mainType instanceof BillEntityType)
            && StringUtils.equals(fieldKey, ((BillEntityType)mainType).getBillNo());
        // When enableNull is true, only null counts as missing; when it is false, valueComparetor
        // decides what counts as empty.
        boolean enableNull = vProperty.isEnableNull();
		// The first row's type builds the row model, so dataEntities must be non-empty and all
		// rows must share that type.
		EntityType entityType = (EntityType) dataEntities[0].getDataEntity().getDataEntityType();
        EntityType mainEntityType = entityType;
        // Climbs to the root entity type so that the row model can resolve header fields as well
        // as entry fields.
        while (mainEntityType.getParent() != null) {
            mainEntityType = (EntityType) mainEntityType.getParent();
        }
        RowDataModel rowModel = new RowDataModel(entityType.getName(), (MainEntityType) mainEntityType);
        // One context is reused for all rows; setRowContext points it at the current row before
        // each evaluation.
        ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel, getValidateContext());

		for (ExtendedDataEntity extDataEntity : dataEntities) {
			// 判断是否有必录表达式
			if (expr != null) {
				expContext.getRowDataModel().setRowContext(extDataEntity.getDataEntity(), extDataEntity.getRowIndex());
				Object exprValue = CalcExprParser.getExpressionValue(expr, expContext, getValidateContext().getFuncLib());
				// A false condition skips only this row, whether or not it reads entry fields,
				// because header fields can differ from bill to bill. A non-Boolean result counts
				// as true.
				if (exprValue instanceof Boolean && !((Boolean) exprValue).booleanValue()) {
					continue;
				}
			}

            // A geo point is judged by its three sub-properties rather than by its own value.
            if (vProperty instanceof GeoPointProp) {
                geoPointValidator(enableNull, extDataEntity);
            } else {
                Object value = vProperty.getValue(extDataEntity.getDataEntity());
                // 图片字段值为空时取默认图片标识key
                if (null == value && vProperty instanceof IPictureProp) {
                    value = ((IPictureProp)vProperty).getDefaultImgKey();
                }

                if (isBillNo) {
                    validateBillNo(extDataEntity);
                } else {
                    if (!(vProperty instanceof MuliLangTextProp)) {
                        // A row is missing the value when (enableNull is false and the comparator
                        // reports empty) or (enableNull is true and the value is null).
                        if ((!enableNull && valueComparetor.compareValue(value))
                            || (enableNull && value == null)) {
                            String content = buildErrMessage(extDataEntity);
                            addMessage(extDataEntity, content, getErrorLevl());
                        }
                    } else if (vProperty instanceof MuliLangTextProp) {
                        List<String> mustInputLang = this.validateContext.getMustInputLang();
                        List<String> mustInputLan = new ArrayList<>(5);
                        // When no required languages are configured, the multilingual value falls
                        // back to the plain emptiness test below.
                        if (CollectionUtils.isNotEmpty(mustInputLang)) {
                            for (String lan : mustInputLang) {
                                // A blank whole value adds the generic message, and it does so
                                // inside the language loop.
                                if (StringUtils.isBlank(value)) {
                                    // 多语言文本为空时报错
                                    addMessage(extDataEntity, buildErrMessage(extDataEntity),
                                        getErrorLevl());
                                } else if (value != null) {
                                    // Each required language's text is read from the
                                    // ILocaleString, and blank languages are collected without
                                    // duplicates. For example, if zh_CN and en_US are required and
                                    // only zh_CN is filled, the list becomes [en_US].
                                    String valuelan = ((ILocaleString)value).get(lan);
                                    if (StringUtils.isBlank(valuelan) && !mustInputLan.contains(lan)) {
                                        mustInputLan.add(lan);
                                    }
                                }
                            }
                            // All missing languages are reported in a single message.
                            if (!mustInputLan.isEmpty()) {
                                // 存在未填写的必录语言时报错
                                addMessage(extDataEntity, buildErrMessage(extDataEntity, mustInputLan),
                                    getErrorLevl());
                            }
                        } else if ((!enableNull && valueComparetor.compareValue(value))
                            || (enableNull && value == null)) {
                            // 多语言文本框如果没有录入，报错
                            addMessage(extDataEntity, buildErrMessage(extDataEntity), getErrorLevl());
                        }
                    }
                }
            }
        }
    }

    private void geoPointValidator(boolean enableNull, ExtendedDataEntity extDataEntity) {
        // Longitude, latitude and address are each tested with their own comparator under the geo
        // field's enableNull. Each failing part adds its own message, so one row can receive up to
        // three.
        GeoPointProp geoPointProp = (GeoPointProp)vProperty;
        DecimalProp longitudeProp = geoPointProp.getLongitudeProp();
        Object longitudeValue = longitudeProp.getValue(extDataEntity.getDataEntity());
        if ((!enableNull && longitudeProp.getValueComparator().compareValue(longitudeValue))
                || (enableNull && longitudeValue == null)) {
            String content = buildErrMessage(extDataEntity);
            addMessage(extDataEntity, content, getErrorLevl());
        }

        DecimalProp latitudeProp = geoPointProp.getLatitudeProp();
        Object latitudeValue = latitudeProp.getValue(extDataEntity.getDataEntity());
        if ((!enableNull && latitudeProp.getValueComparator().compareValue(latitudeValue))
                || (enableNull && latitudeValue == null)) {
            String content = buildErrMessage(extDataEntity);
            addMessage(extDataEntity, content, getErrorLevl());
        }

        TextProp addressProp = geoPointProp.getAddressProp();
        Object addressValue = addressProp.getValue(extDataEntity.getDataEntity());
        if ((!enableNull && addressProp.getValueComparator().compareValue(addressValue))
                || (enableNull && addressValue == null)) {
            String content = buildErrMessage(extDataEntity);
            addMessage(extDataEntity, content, getErrorLevl());
        }
    }

    /**
     * 校验单据编号
     * 1、看单据编号是否为空
     * 2、如果为空，看有么有配编码规则
     * 3、如果有编码规则，就跳过验证
     */
    private void validateBillNo(ExtendedDataEntity extDataEntity) {
        //判断编码规则是否存在
        DynamicObject billDataObj = extDataEntity.getDataEntity();
        Object billno = vProperty.getValue(billDataObj);

		// Only an empty number is examined further; a filled number always passes.
		if (valueComparetor.compareValue(billno)) {
			String orgId = null;
			// orgId stays null when the bill has no main-org field, or when its value is neither a
			// DynamicObject nor a Long.
			String mainOrgKey = getValidateContext().getBillEntityType().getMainOrg();
            if (StringUtils.isNotBlank(mainOrgKey)) {
                Object orgObj = billDataObj.get(mainOrgKey);
                if (orgObj instanceof DynamicObject) {
                    orgId = String.valueOf(((DynamicObject)orgObj).getPkValue());
                } else if (orgObj instanceof Long) {
                    orgId = String.valueOf(orgObj);
                }
            }

            // An empty number that is not skipped is reported both as a NOT_NULL prompt and as a
            // row message.
            if (!isSkipBillNoValidator(billDataObj, orgId)) {
                String content = buildErrMessage(extDataEntity);
                addPromptInfo(new FieldPos(fieldKey, content, ValidPromtType.NOT_NULL.getType(), getValidatorId()));
                addMessage(extDataEntity, content, getErrorLevl());
            }
        }
    }

    /**
     * 根据操作参数或编码规则是否存在判断单据编号是否跳过校验
     */
    private boolean isSkipBillNoValidator(DynamicObject dataObj, String orgId) {
        RefObject<String> result;
        // The "skipbillnovalidator" option variable overrides the code-rule lookup. "true" skips
        // the check, while "false" or any other text forces it even when a code rule exists.
        if (this.getOption() != null) {
            result = new RefObject();
            boolean canGetValue = this.getOption().tryGetVariableValue("skipbillnovalidator", result);
            if (canGetValue) {
                return Boolean.parseBoolean(this.getOption().getVariableValue("skipbillnovalidator"));
            }
        }

        // Otherwise the check is skipped when the code-rule service reports a rule for this
        // entity, data object and org.
        ICoreCodeRuleService codeRuleService = ServiceFactory.getService(ICoreCodeRuleService.class);
        return codeRuleService.isExist(getEntityKey(), dataObj, orgId);
    }

	/**
	 * Picks the template by where the field lives: sub-entry, entry or header. Row indexes are
	 * zero-based and shown plus one, so row index 2 appears as "第3行". The entry and header cases
	 * also register a NOT_NULL FieldPos prompt; the sub-entry case only returns the text.
	 */
	protected String buildErrMessage(ExtendedDataEntity extDataEntity) {
		String errorMsg;
		if (vProperty.getParent() instanceof EntryType) {
			EntryType entryType = (EntryType) vProperty.getParent();
			String fieldTips;
			if (entryType instanceof SubEntryType) {
				String entryName = entryType.getParent().getDisplayName().toString();
				String subEntryName = entryType.getDisplayName().toString();
				errorMsg = String.format(ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行。", "RequiredValidator_0", BOS_ENTITY_METADATA, new Object[0]), fieldName, entryName,
						Integer.valueOf(extDataEntity.getRowIndex() + 1), subEntryName, Integer.valueOf(extDataEntity.getSubRowIndex() + 1));
			} else {
				errorMsg = String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”。", "RequiredValidator_1", BOS_ENTITY_METADATA, new Object[0]), entryType.getDisplayName().toString(),
						Integer.valueOf(extDataEntity.getRowIndex() + 1), fieldName);
				// The short tip goes into the cell prompt, and the full row message is attached to
				// it through setFullMsg.
				fieldTips = String.format(ResManager.loadKDString("请填写“%s”。", "RequiredValidator_2", BOS_ENTITY_METADATA, new Object[0]), fieldName);
				FieldPos fieldPos = new FieldPos(entryType.getName(), extDataEntity.getRowIndex(), fieldKey, fieldTips,
						ValidPromtType.NOT_NULL.getType(), getValidatorId());
				fieldPos.setFullMsg(errorMsg);
				addPromptInfo(fieldPos);
			}
		} else {
            errorMsg = String.format(ResManager.loadKDString("请填写“%s”。", "RequiredValidator_2", BOS_ENTITY_METADATA, new Object[0]), fieldName);
            addPromptInfo(new FieldPos(fieldKey, errorMsg, ValidPromtType.NOT_NULL.getType(), getValidatorId()));
		}
		return errorMsg;
	}

    /**
     * Same placement rules as the single-argument version, but the text also names the missing
     * languages as rendered by ValidateContext.switchLang.
     */
    private String buildErrMessage(ExtendedDataEntity extDataEntity, List<String> langBillParams) {
        String promptLang = ValidateContext.switchLang(langBillParams);
        String errorMsg;
        if (vProperty.getParent() instanceof EntryType) {
            EntryType entryType = (EntryType)vProperty.getParent();
            String fieldTips;
            if (entryType instanceof SubEntryType) {
                String entryName = entryType.getParent().getDisplayName().toString();
                String subEntryName = entryType.getDisplayName().toString();
                errorMsg =
                    String.format(ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行的“%6$s”值。",
                        "RequiredValidator_3", BOS_ENTITY_METADATA, new Object[0]), fieldName, entryName,
                        Integer.valueOf(extDataEntity.getRowIndex() + 1), subEntryName,
                        Integer.valueOf(extDataEntity.getSubRowIndex() + 1), promptLang);
            } else {
                errorMsg = String.format(
                    ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”的“%4$s”值。", "RequiredValidator_4",
                        BOS_ENTITY_METADATA, new Object[0]),
                    entryType.getDisplayName().toString(), Integer.valueOf(extDataEntity.getRowIndex() + 1), fieldName,
                    promptLang);
                fieldTips = String.format(
                    ResManager.loadKDString("请填写“%1$s”的“%2$s”值。", "RequiredValidator_6", BOS_ENTITY_METADATA, new Object[0]),
                    fieldName, promptLang);
                FieldPos fieldPos = new FieldPos(entryType.getName(), extDataEntity.getRowIndex(), fieldKey, fieldTips,
                    ValidPromtType.NOT_NULL.getType(), getValidatorId());
                fieldPos.setFullMsg(errorMsg);
                addPromptInfo(fieldPos);
            }
        } else {
            errorMsg = String.format(
                ResManager.loadKDString("请填写“%1$s”的“%2$s”值。", "RequiredValidator_6", BOS_ENTITY_METADATA, new Object[0]),
                fieldName, promptLang);
            addPromptInfo(new FieldPos(fieldKey, errorMsg, ValidPromtType.NOT_NULL.getType(), getValidatorId()));
        }
        return errorMsg;
    }

	/**
	 * Combines the bill's display name, the operation name, the rule description and the
	 * expression text with the error detail. A null context or a null desc becomes empty text, and
	 * express may still be null when this is called from the constructor.
	 */
	private String buildSyntaxErrMessage(String errContext) {
		return String.format(ResManager.loadKDString("%1$s-%2$s，%3$s的表达式(%4$s)：%5$s", "RequiredValidator_7", BOS_ENTITY_METADATA, new Object[0]),
				getValidateContext() == null ? "" : getValidateContext().getBillEntityType().getDisplayName().toString(),
				getOperationName(), desc == null ? "" : desc.toString(),
				express, errContext);
	}
}
