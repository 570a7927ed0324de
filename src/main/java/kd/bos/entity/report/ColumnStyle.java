/*
 * Serializable style of one data-grid column. Each getter is marked as a simple property, and its
 * setter stores the value unchanged.
 */
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * 数据表格列样式：对齐、图片圆角、前景色、背景色和字号（默认 12，不下发）。
 */
@SdkPublic
public class ColumnStyle implements Serializable {

    private static final long serialVersionUID = -6391727455201375862L;

    /**
     * Alignment is kept as free text, and no value is checked or normalised here.
     */
    private String textAlign;

    /**
     * Corner radius is held as text, not a number, so units or other forms pass through as given.
     */
    private String radius;

    private String foreColor;

    private String backColor;

    /**
     * Keep this start value equal to the default declared on getFontSize, so a style that never
     * sets the size reports the declared default.
     */
    private int fontSize = 12;

    @SimplePropertyAttribute
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    @SimplePropertyAttribute
    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    @SimplePropertyAttribute
    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @SimplePropertyAttribute
    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /**
     * The default is written as the text "12" and describes the int value 12.
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("12")
    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
