package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;
import kd.bos.lang.Lang;

/**
 * What the validators of one operation run in: the bill type (and the sub-type holding only the
 * loaded fields), the operation, its options, the number of bills, the message prefix field, the
 * formula function library and the languages a multi-language text must be filled in.
 */
public class ValidateContext {

    /**
     * Fixed at construction together with the option; everything else is set afterwards.
     */
    private final MainEntityType billEntityType;
    /**
     * While null, getSubEntityType falls back to the bill type.
     */
    private MainEntityType subEntityType;
    private final OperateOption option;
    private String operateName;
    /**
     * Zero until setDataEntityLength is called.
     */
    private int dataEntityLength;
    private String validatePrefix;
    private FunctionManage funcLib;
    /**
     * Starts empty, not null; the setter stores whatever list it is given.
     */
    private List<String> mustInputLang = new ArrayList<>();

    public ValidateContext(MainEntityType billEntityType, OperateOption option) {
        this.billEntityType = billEntityType;
        this.option = option;
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }

    /** The type holding only the loaded fields; the bill type when none was set. */
    public MainEntityType getSubEntityType() {
        return subEntityType == null ? billEntityType : subEntityType;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public int getDataEntityLength() {
        return dataEntityLength;
    }

    public void setDataEntityLength(int dataEntityLength) {
        this.dataEntityLength = dataEntityLength;
    }

    /** The field whose value starts each message instead of the bill number. */
    public String getValidatePrefix() {
        return validatePrefix;
    }

    public void setValidatePrefix(String validatePrefix) {
        this.validatePrefix = validatePrefix;
    }

    /** The function library of the conditions; the standard library when none was set. */
    public FunctionManage getFuncLib() {
        // Fetched once and kept, so later calls return the same library until setFuncLib replaces
        // it.
        if (funcLib == null) {
            funcLib = FunctionManage.get();
        }
        return funcLib;
    }

    public void setFuncLib(FunctionManage funcLib) {
        this.funcLib = funcLib;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this context.
     */
    public List<String> getMustInputLang() {
        return mustInputLang;
    }

    public void setMustInputLang(List<String> mustInputLang) {
        this.mustInputLang = mustInputLang;
    }

    /** The names of the languages (codes such as "zh_CN"), in the current language, joined by "、". */
    public static String switchLang(List<String> langs) {
        Locale current = Lang.get().getLocale();
        List<String> names = new ArrayList<>(langs.size());
        for (String lang : langs) {
            // "zh_CN" becomes Locale("zh", "CN") and "en" a language-only locale; parts past the
            // second are ignored.
            String[] parts = lang.split("_");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            names.add(locale.getDisplayName(current));
        }
        // An empty list gives an empty string.
        return String.join("、", names);
    }
}
