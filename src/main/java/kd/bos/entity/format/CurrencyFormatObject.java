/*
 * Currency display settings layered on the inherited number settings: a positive display template,
 * a symbol, a currency code, and the choice of which one replaces ¥ in templates. Defaults are
 * symbol ￥, code CNY and choice "1". equals and hashCode cover all four fields plus the parent's,
 * so a cached format is reused only when every setting matches.
 */
package kd.bos.entity.format;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CurrencyFormatObject extends NumberFormatObject {

    // serial
    private static final long serialVersionUID = -4765014366450304078L;


    // 货币格式
    private String currPosFormat;

    // 货币符号
    private String currencySymbols = "￥";

    // 货币编码
    private String currencyNumber = "CNY";
    //货币显示时显示符号还是编码
    private String cnyShowPrefix = "1";

    /**
     * This constructor leaves cnyShowPrefix at "1", so ¥ in templates is replaced by
     * currencySymbols.
     */
    public CurrencyFormatObject(String currPosFormat, char decimalPoint, char numSeparator, String zeroShow,
                                String numGroupFormat, String negativeFormat) {
        super(decimalPoint, numSeparator, zeroShow, numGroupFormat, negativeFormat);
        this.currPosFormat = currPosFormat;
    }

    /**
     * 支持金额前缀显示
     *
     * @param cnyShowPrefix
     * @param currPosFormat
     * @param decimalPoint
     * @param numSeparator
     * @param zeroShow
     * @param numGroupFormat
     * @param negativeFormat
     */
    public CurrencyFormatObject(String cnyShowPrefix, String currPosFormat, char decimalPoint, char numSeparator, String zeroShow,
                                String numGroupFormat, String negativeFormat) {
        // cnyShowPrefix is compared with the CurrencyPrefixType values: "1" shows the symbol, "2"
        // the code, and anything else shows nothing.
        super(decimalPoint, numSeparator, zeroShow, numGroupFormat, negativeFormat);
        this.currPosFormat = currPosFormat;
        this.cnyShowPrefix = cnyShowPrefix;
    }

    public String getCnyShowPrefix() {
        return cnyShowPrefix;
    }

    public void setCnyShowPrefix(String cnyShowPrefix) {
        this.cnyShowPrefix = cnyShowPrefix;
    }

    /**
     * Leaves currPosFormat null. CurrencyFormat then keeps the locale's positive affixes until a
     * template is set.
     */
    public CurrencyFormatObject() {
        super();
    }

    public String getCurrPosFormat() {
        return currPosFormat;
    }

    public void setCurrPosFormat(String currPosFormat) {
        this.currPosFormat = currPosFormat;
    }

    public String getCurrencySymbols() {
        return currencySymbols;
    }

    public void setCurrencySymbols(String currencySymbols) {
        this.currencySymbols = currencySymbols;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent hash, so the number settings count as well, matching equals.
        int result = super.hashCode();
        result = prime * result + ((cnyShowPrefix == null) ? 0 : cnyShowPrefix.hashCode());
        result = prime * result + ((currPosFormat == null) ? 0 : currPosFormat.hashCode());
        result = prime * result + ((currencyNumber == null) ? 0 : currencyNumber.hashCode());
        result = prime * result + ((currencySymbols == null) ? 0 : currencySymbols.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The getClass comparison, rather than instanceof, means an instance never equals a
        // parent-class object or an instance of a further subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CurrencyFormatObject other = (CurrencyFormatObject) obj;
        if (cnyShowPrefix == null) {
            if (other.cnyShowPrefix != null) {
                return false;
            }
        } else if (!cnyShowPrefix.equals(other.cnyShowPrefix)) {
            return false;
        }
        if (currPosFormat == null) {
            if (other.currPosFormat != null) {
                return false;
            }
        } else if (!currPosFormat.equals(other.currPosFormat)) {
            return false;
        }
        if (currencyNumber == null) {
            if (other.currencyNumber != null) {
                return false;
            }
        } else if (!currencyNumber.equals(other.currencyNumber)) {
            return false;
        }
        if (currencySymbols == null) {
            if (other.currencySymbols != null) {
                return false;
            }
        } else if (!currencySymbols.equals(other.currencySymbols)) {
            return false;
        }
        return true;
    }


}
