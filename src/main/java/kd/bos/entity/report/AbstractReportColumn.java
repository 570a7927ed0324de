/*
 * Holds the settings shared by report columns: caption, control tips, user format, header cell
 * background colour and a flag for hiding lone subtotal rows and columns. createColumn turns them
 * into a map for the client, and subclasses call super.createColumn() and add their own keys, such
 * as "editor", to the map it returns. toString gives the caption's locale value, or an empty
 * string when no caption is set.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.Tips;
import kd.bos.entity.format.FormatObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 报表基类
 *
 */
@SdkPublic
public abstract class AbstractReportColumn implements IBaseColumn, Serializable {

    private static final long serialVersionUID = 2660145577653706781L;

    /**
     * Defaults to true, so rows and columns that hold only a single subtotal field stay hidden
     * unless a caller sets this to false.
     */
    private boolean hideSingleColumnRow = true; // 隐藏行和列只有单个的小计字段

    /**
     * 格式
     */
    private FormatObject userFormat;

    /**
     * 控件提示
     */
    private Tips ctlTips;

    /**
     * 标签
     */
    private LocaleString caption;

    /**
     * 表头单元格背景色
     */
    private String tableHeaderCellBackColor;

    public boolean isHideSingleColumnRow() {
        return hideSingleColumnRow;
    }

    public void setHideSingleColumnRow(boolean hideSingleColumnRow) {
        this.hideSingleColumnRow = hideSingleColumnRow;
    }

    /**
     * 用户自定义格式
     */
    public FormatObject getUserFormat() {
        return userFormat;
    }

    /**
     * 用户自定义格式
     */
    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    /**
     * 控件提示
     */
    @ComplexPropertyAttribute
    public Tips getCtlTips() {
        return ctlTips;
    }

    /**
     * 控件提示
     */
    public void setCtlTips(Tips ctlTips) {
        // A null argument is ignored and the previous tips stay, so this setter can replace tips
        // but can never clear them.
        if (ctlTips != null) {
            this.ctlTips = ctlTips;
        }
    }

    @SimplePropertyAttribute
    @Override
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString name) {
        this.caption = name;
    }

    @SimplePropertyAttribute(name = "TableHeaderCellBackColor")
    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
        this.tableHeaderCellBackColor = tableHeaderCellBackColor;
    }

    /**
     * "header" is always put, even when the caption is null. "tips" is added only when set, and
     * "thcb" only when the colour is not blank (a value such as "  " is skipped), so the client
     * sees those two keys only if they are configured.
     */
    public Map<String, Object> createColumn() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("header", getCaption());
        if (getCtlTips() != null) {
            map.put("tips", getCtlTips());
        }
        if (StringUtils.isNotBlank(this.getTableHeaderCellBackColor())) {
            map.put("thcb", this.getTableHeaderCellBackColor());
        }
        return map;
    }

    @Override
    public String toString() {
        if (this.caption != null) {
            return this.caption.getLocaleValue();
        }
        return "";
    }
}
