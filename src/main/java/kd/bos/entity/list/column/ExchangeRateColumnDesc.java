/*
 * Exchange-rate column whose fraction digits come from the row's currency pair when exchange-rate
 * precision control is enabled, and from the field's scale otherwise; the rate's own significant
 * digits can raise that count.
 */
package kd.bos.entity.list.column;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.utils.ExRateConfigUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell which is a ExchangeRateProp</h1>
 *
 */
@SdkPublic
public class ExchangeRateColumnDesc extends DecimalColumnDesc {

	public ExchangeRateColumnDesc(String key, DecimalProp decProp, IDataEntityProperty fieldProp) {
		super(key, decProp, fieldProp);
	}
	
	@Override
	protected int getFieldPrecision(DynamicObject dr) {
		boolean isOpen = ExRateConfigUtil.isEnableExRatePrecisionControl();
		if( !isOpen ) {
			ExchangeRateProp exchangeRateProp = (ExchangeRateProp)(this.getSrcFieldProp());
			return exchangeRateProp.getScale();
		}
		//1、获取币别字段的币别ID
		ExchangeRateProp prop = (ExchangeRateProp)(this.getSrcFieldProp());
		CurrencyProp oriProp = null;
		CurrencyProp tarProp = null;
		// Currency fields are first matched by bare key among the row type's properties, then, if
		// either is missing, by the key prefixed with the rate field's parent type name.
		for( IDataEntityProperty dataEntityProperty : dr.getDataEntityType().getProperties() ) {
			if( dataEntityProperty.getName().equals( prop.getOriginalCurrencyFieldKey())){
				oriProp = (CurrencyProp)dataEntityProperty;
			}
			if( dataEntityProperty.getName().equals( prop.getTargetCurrencyFieldKey())){
				tarProp = (CurrencyProp)dataEntityProperty;
			}
		}
		if( oriProp==null || tarProp==null ) {
			for( IDataEntityProperty dataEntityProperty : dr.getDataEntityType().getProperties() ) {
				if( dataEntityProperty.getName().equals( prop.getParent().getName()+"."+ prop.getOriginalCurrencyFieldKey())){
					oriProp = (CurrencyProp)dataEntityProperty;
				}
				if( dataEntityProperty.getName().equals( prop.getParent().getName()+"."+prop.getTargetCurrencyFieldKey())){
					tarProp = (CurrencyProp)dataEntityProperty;
				}
			}
		}
		// getValueFast reads the raw currency objects; a missing object leaves its ID null.
		DynamicObject originalCurrencyDy = oriProp==null? null: (DynamicObject)oriProp.getValueFast( dr );
		DynamicObject targetCurrencyDy = tarProp==null? null: (DynamicObject)tarProp.getValueFast( dr );
		Long originalCurrencyId = ( originalCurrencyDy == null ? null : (Long)originalCurrencyDy.getPkValue() );
		Long targetCurrencyId = ( targetCurrencyDy == null ? null : (Long)targetCurrencyDy.getPkValue() );
		//2、汇率值
		BigDecimal exRate = (BigDecimal)this.getFieldProp().getValueFast( dr );
		//3、获取币别间汇率精确到的位数(精度)
		int currencyScale;
		// A missing currency or a configured precision of 0 falls back to the field's scale.
		if( originalCurrencyId != null && targetCurrencyId != null ) {
			currencyScale = ExRateConfigUtil.getExchangeRatePrecision( originalCurrencyId,targetCurrencyId );
		} else {
			currencyScale = prop.getScale();
		}
		if( currencyScale == 0 ) {
			currencyScale = prop.getScale();
		}
		//4、取最大的位数
		if( exRate != null ) {
			// The larger of the configured digits and the rate's stripped scale wins; for example
			// a configured 2 and a rate of 6.452100, which strips to 6.4521, give 4.
			currencyScale =  Math.max( exRate.stripTrailingZeros().scale(), currencyScale);
		}
		return currencyScale;
	}
}
