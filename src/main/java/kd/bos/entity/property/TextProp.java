/*
 * Holds the metadata of a plain text field whose values are Java strings stored as NVARCHAR. It
 * checks the configured minimum and maximum lengths through the scope-check interface.
 * getValidators registers a ScopeValidator that calls checkScope, and the same check and error
 * text guard setFieldValueForWebApi before the value is written. When the password flag is set,
 * display values are masked with asterisks.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.List;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IScopeCheck;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.ScopeValidator;
import kd.bos.exception.KDBizException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TextProp extends FieldProp implements IScopeCheck {

    private static final long serialVersionUID = -7273296035372602161L;

    /**
     * Upper bound on the trimmed text length; zero or less means no upper limit in checkScope.
     */
    private int maxLenth;

    /**
     * Lower bound on the trimmed text length; it is compared directly, so zero accepts empty text.
     */
    private int minLenth;

    /**
     * Cached text of the length error that includes the field name; it is built on the first call
     * to getDataScopeMessage(Object).
     */
    private String dataScopeMessage;

    /**
     * Cached text of the length error without the field name, built on the first call that passes
     * withFieldTitle false.
     */
    private String scopeMsgWithoutFieldName;

    /**
     * 是否存储密码的字符串类型
     */
    private boolean password;

    private boolean showEye;

    public TextProp() {
        filterControlType = "text";
        compareGroupID = "0,1,2,3,4";
        _defaultValue = "";
    }

    @Override
    public int getDbType() {
        return Types.NVARCHAR;
    }


    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getMinLenth() {
        return minLenth;
    }

    public void setMinLenth(int minLenth) {
        this.minLenth = minLenth;
    }

    @Override
    public IValueComparator getValueComparator() {
        return new IValueComparator() {
            @Override
            public boolean compareValue(Object o) {
                // Counts null, and any value whose string form is empty or only whitespace, as an
                // empty value.
                return o == null || (o != null && StringUtils.isBlank(o.toString()));
            }
        };
    }

    @Override
    public List<AbstractValidator> getValidators() {
        List<AbstractValidator> validators = super.getValidators();
        // The validator calls back into checkScope and getDataScopeMessage, because this property
        // passes itself as the scope checker.
        ScopeValidator scopeValidator = new ScopeValidator(this, this.getName(), "");

        // When no minimum length is configured, the validator is given a different check point;
        // otherwise it keeps its own default.
        if (minLenth == 0) {
            scopeValidator.setCheckPoint(253);
        }

        validators.add(scopeValidator);
        return validators;
    }

    @Override
    public boolean checkScope(Object fldValue) {
        // A value that is not a String keeps length 0, so it passes only when the minimum is zero
        // or less.
        int valueLength = 0;
        if (fldValue instanceof String) {
            valueLength = ((String) fldValue).trim().length();
        }
        // Length is measured after trim. For example, with min 2 and max 5, "  ab  " gives length
        // 2 and passes, while "abcdef" gives 6 and fails. A max of zero skips the upper check.
        if (valueLength < this.getMinLenth() || (this.getMaxLenth() > 0 && valueLength > this.getMaxLenth())) {
            return false;
        }
        return true;
    }

    @Override
    public String getDataScopeMessage(Object fldValue) {
        // The message is built once and reused, so it keeps the display name and bounds that were
        // set at the first call.
        if (dataScopeMessage == null) {
            dataScopeMessage = String.format(ResManager.loadKDString(
                    "字段“%1$s”输入长度超出限定范围[%2$s,%3$s]。",
                    "TextProp_0", "bos-entity-metadata"
                    , new Object[0]), getDisplayName() == null ?
                    getName() : getDisplayName().toString(), minLenth, maxLenth);
        }
        return dataScopeMessage;
    }

    @Override
    public String getDataScopeMessage(Object fldValue, boolean withFieldTitle) {
        if (withFieldTitle) {
            return getDataScopeMessage(fldValue);
        } else {
            if (scopeMsgWithoutFieldName == null) {
                // The field name is still passed as the first argument so the argument positions
                // match the titled message; this format only reads arguments 2 and 3.
                scopeMsgWithoutFieldName = String.format(ResManager.loadKDString(
                        "输入长度超出限定范围[%2$s,%3$s]。",
                        "TextProp_2", "bos-entity-metadata"
                        , new Object[0]), getDisplayName() == null ?
                        getName() : getDisplayName().toString(), minLenth, maxLenth);
            }
        }
        return scopeMsgWithoutFieldName;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new TextColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "text";
    }

    @SimplePropertyAttribute(name = "Password")
    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    @SimplePropertyAttribute(name = "ShowEye")
    @DefaultValueAttribute("false")
    public boolean isShowEye() {
        return showEye;
    }

    public void setShowEye(boolean showEye) {
        this.showEye = showEye;
    }

    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        // The import permission is checked first, so a field that can't be imported fails before
        // any length check. If the display name is blank, the error falls back to the field key.
        if (checkImportable && !isImportable()) {
            LocaleString dispName = getDisplayName();
            throw new KDBizException(String.format(ResManager.loadKDString("%s不允许导入", "TextProp_1", "bos-entity-metadata"), StringUtils.isNotBlank(dispName) ? dispName.toString() : getName()));
        }

        // The stored error message is thrown here, so a web API write of out-of-range text fails
        // before setValueFast runs.
        if (!checkScope(value)) {
            throw new KDBizException(getDataScopeMessage(value));
        }
        setFieldValue(model, dataEntity, value);
    }

    @Override
    @KSMethod
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        setValueFast(dataEntity, value);
    }

    public long getEstimatedLen() {
        // Integer average of the two bounds. For example, min 0 and max 101 give 50, because the
        // division truncates.
        return (this.minLenth + this.maxLenth) / 2;
    }

    /**
     * 获取显示数据，存储类型是文本默认返回String，存储类型是多语言类型默认返回LocaleValue
     */
    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        Object v = super.getBasePropDisplayValue(baseObj);
        // Multilingual values of a password field are masked even when empty. Plain strings are
        // masked only when they are not blank.
        if (v instanceof ILocaleValue) {
            if (this.isPassword()) {
                return new LocaleValue("******");
            } else {
                return v;
            }
        } else {
            // Blank plain values are returned unchanged, so an empty password field does not show
            // a mask.
            if (StringUtils.isBlank(v)) {
                return v;
            }
            if (this.isPassword()) {
                return "******";
            } else {
                return v;
            }
        }
    }

}
