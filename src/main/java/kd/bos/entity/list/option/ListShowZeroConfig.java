package kd.bos.entity.list.option;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表显示字段是否显示0的全局控制
 */
@SdkPublic
public class ListShowZeroConfig {

    /**
     * 是否显示普通数值型字段的0，默认显示
     */
    private boolean decimalFieldIsShowZero = true;

    /**
     * 是否显示普通金额型字段的0，默认显示
     */
    private boolean priceFieldIsShowZero = true;

    /**
     * 是否显示普通数量型字段的0，默认显示
     */
    private boolean qtyFieldIsShowZero = true;

    /**
     * 是否显示普通基本金额型字段的0，默认显示
     */
    private boolean amountFieldIsShowZero = true;

    /**
     * 是否显示普通基本数量型字段的0，默认显示
     */
    private boolean baseUnitQtyFieldIsShowZero = true;

    /**
     * 当前显示0的单据是否是系统单据
     */
    private boolean showZeroSystem;

    /**
     * The no-argument constructor keeps every field type showing zero and leaves showZeroSystem
     * false.
     */
    public ListShowZeroConfig() {

    }

    /**
     * showZeroSystem is not set here and stays false until setShowZeroSystem is called.
     */
    public ListShowZeroConfig(boolean decimalFieldIsShowZero, boolean priceFieldIsShowZero, boolean qtyFieldIsShowZero, boolean amountFieldIsShowZero, boolean baseUnitQtyFieldIsShowZero) {
        this.decimalFieldIsShowZero = decimalFieldIsShowZero;
        this.priceFieldIsShowZero = priceFieldIsShowZero;
        this.qtyFieldIsShowZero = qtyFieldIsShowZero;
        this.amountFieldIsShowZero = amountFieldIsShowZero;
        this.baseUnitQtyFieldIsShowZero = baseUnitQtyFieldIsShowZero;
    }

    /**
     * Getter method for property <tt>decimalFieldIsShowZero</tt>.
     *
     * @return property value of decimalFieldIsShowZero
     */
    public boolean isDecimalFieldIsShowZero() {
        return decimalFieldIsShowZero;
    }

    /**
     * Setter method for property <tt>decimalFieldIsShowZero</tt>.
     *
     * @param decimalFieldIsShowZero value to be assigned to property decimalFieldIsShowZero
     */
    public void setDecimalFieldIsShowZero(boolean decimalFieldIsShowZero) {
        this.decimalFieldIsShowZero = decimalFieldIsShowZero;
    }

    /**
     * Getter method for property <tt>priceFieldIsShowZero</tt>.
     *
     * @return property value of priceFieldIsShowZero
     */
    public boolean isPriceFieldIsShowZero() {
        return priceFieldIsShowZero;
    }

    /**
     * Setter method for property <tt>priceFieldIsShowZero</tt>.
     *
     * @param priceFieldIsShowZero value to be assigned to property priceFieldIsShowZero
     */
    public void setPriceFieldIsShowZero(boolean priceFieldIsShowZero) {
        this.priceFieldIsShowZero = priceFieldIsShowZero;
    }

    /**
     * Getter method for property <tt>qtyFieldIsShowZero</tt>.
     *
     * @return property value of qtyFieldIsShowZero
     */
    public boolean isQtyFieldIsShowZero() {
        return qtyFieldIsShowZero;
    }

    /**
     * Setter method for property <tt>qtyFieldIsShowZero</tt>.
     *
     * @param qtyFieldIsShowZero value to be assigned to property qtyFieldIsShowZero
     */
    public void setQtyFieldIsShowZero(boolean qtyFieldIsShowZero) {
        this.qtyFieldIsShowZero = qtyFieldIsShowZero;
    }

    /**
     * Getter method for property <tt>amountFieldIsShowZero</tt>.
     *
     * @return property value of amountFieldIsShowZero
     */
    public boolean isAmountFieldIsShowZero() {
        return amountFieldIsShowZero;
    }

    /**
     * Setter method for property <tt>amountFieldIsShowZero</tt>.
     *
     * @param amountFieldIsShowZero value to be assigned to property amountFieldIsShowZero
     */
    public void setAmountFieldIsShowZero(boolean amountFieldIsShowZero) {
        this.amountFieldIsShowZero = amountFieldIsShowZero;
    }

    /**
     * Getter method for property <tt>baseUnitQtyFieldIsShowZero</tt>.
     *
     * @return property value of baseUnitQtyFieldIsShowZero
     */
    public boolean isBaseUnitQtyFieldIsShowZero() {
        return baseUnitQtyFieldIsShowZero;
    }

    /**
     * Setter method for property <tt>baseUnitQtyFieldIsShowZero</tt>.
     *
     * @param baseUnitQtyFieldIsShowZero value to be assigned to property baseUnitQtyFieldIsShowZero
     */
    public void setBaseUnitQtyFieldIsShowZero(boolean baseUnitQtyFieldIsShowZero) {
        this.baseUnitQtyFieldIsShowZero = baseUnitQtyFieldIsShowZero;
    }

    /**
     * Getter method for property <tt>showZeroSystem</tt>.
     *
     * @return property value of showZeroSystem
     */
    public boolean isShowZeroSystem() {
        return showZeroSystem;
    }

    /**
     * Setter method for property <tt>showZeroSystem</tt>.
     *
     * @param showZeroSystem value to be assigned to property showZeroSystem
     */
    public void setShowZeroSystem(boolean showZeroSystem) {
        this.showZeroSystem = showZeroSystem;
    }
}
