/*
 * Describes a date-time field of an entity: it holds the field's display and range settings and
 * converts between Date values and text in a time zone chosen per field. Text written through
 * setFieldValue goes to parse, which picks a pattern from the number of colon-separated pieces and
 * reads the text in the zone returned by getTimeZone; format and the display code use the same
 * zone. For the organisation case, the zone depends on an organisation id that getRelateOrgId
 * looks up on the data entity, or on the parent of an entry row. The class also supplies list
 * columns, entity tree node settings and, for the ADDNEW status, a rule that refills the date when
 * the organisation field named by the default value triggers it.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections.map.HashedMap;

@KSObject
@SdkPublic
public class DateTimeProp extends FieldProp {

	private static final long serialVersionUID = 6731772779326487883L;

	/**
	 * Bound kept only as metadata; nothing in this class checks values against minDate or maxDate.
	 */
	private Date minDate;

	private Date maxDate;

	/**
	 * Starts true, which agrees with the DefaultValueAttribute on its getter.
	 */
	private boolean useRegion = true;

	/**
	 * Compared with FormatTypes.Time.getValue() in getBasePropDisplayValue: an equal value gives
	 * time formatting, any other value gives date formatting.
	 */
	protected int regionType = 2;

	/**
	 * Passed to TransType.get in getTimeZone; values that map to neither the user nor the
	 * organisation case fall back to the system time zone.
	 */
	private int timeZoneTransType = 0;

	/**
	 * Key of the organisation property; when blank, a main entity uses its main org and an entry
	 * row asks its parent.
	 */
	private String relateOrg;
	
	private String displayFormatString;
	
	private String mask;
	
	private boolean startDateTimeRange;//时间控件标识开始时间
	
	private String relateDateTimeRange; //时间控件标识开始结束时间
	
	private static final Log log = LogFactory.getLog(DateTimeProp.class);

	/**
	 * Sets the inherited filter defaults for date-time fields: a fixed compare group, a default
	 * compare type and the "datetime" filter control.
	 */
	public DateTimeProp() {
		this.compareGroupID = "5,0,2,4";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "1";
		this.filterControlType = "datetime";
	}

	@KSMethod
    @SimplePropertyAttribute
	public Date getMinDate() {
		return this.minDate;
	}

	public void setMinDate(Date min) {
		this.minDate = min;
	}

	@KSMethod
    @SimplePropertyAttribute
	public Date getMaxDate() {
		return this.maxDate;
	}

	public void setMaxDate(Date max) {
		this.maxDate = max;
	}

	@KSMethod
    @SimplePropertyAttribute(name="UseRegion")
	@DefaultValueAttribute("true")
	public boolean isUseRegion() {
		return this.useRegion;
	}

	public void setUseRegion(boolean useRegion) {
		this.useRegion = useRegion;
	}

	@KSMethod
    @SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getTimeZoneTransType() {
		return this.timeZoneTransType;
	}

	public void setTimeZoneTransType(int timeZoneTransType) {
		this.timeZoneTransType = timeZoneTransType;
	}
	
	
  @KSMethod
  @SimplePropertyAttribute
  public String getRelateOrg()
  {
    return this.relateOrg;
  }
  
  public void setRelateOrg(String relateOrg)
  {
    this.relateOrg = relateOrg;
  }

	
  @KSMethod
  @SimplePropertyAttribute
  @DefaultValueAttribute("2")
  public int getRegionType()
  {
    return this.regionType;
  }
  
  public void setRegionType(int regionType)
  {
    this.regionType = regionType;
  }
	
	@Override
	public Class<?> getPropertyType() {
		return Date.class;
	}

	@Override
	public int getDbType() {
		return Types.TIMESTAMP;
	}
	
    @SimplePropertyAttribute
	public String getDisplayFormatString() {
		return this.displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}
	
    @SimplePropertyAttribute
	public String getMask() {
		return this.mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	@Override
	@KSMethod
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		// Normalises the incoming value to a Date or null before it reaches the base setter, so
		// only Date or null is ever stored.
		try
		{
			if (value instanceof Date) {
			    super.setFieldValue(model, dataEntity, value);
				return;
			}
			
			// Blank input clears the field instead of failing to parse.
			if(StringUtils.isBlank(value))
			{
				super.setFieldValue(model,dataEntity,null);
				return;
			}
			// Any other object is parsed from its toString() in the time zone of the entity's
			// related organisation.
			super.setFieldValue(model, dataEntity, parse(dataEntity,value.toString()));
		}
		catch(ParseException e)
		{
			// The error message names the field by its localised display name, or by its key if it
			// has none, and quotes the rejected value.
			String fieldName = getDisplayName() == null ? getName() : getDisplayName().getLocaleValue();
			 KDBizException exp = new KDBizException(e,
			          new ErrorCode("", String.format(ResManager.loadKDString("%1$s：%2$s格式不正确或不存在。", "DateTimeProp_0", "bos-entity-metadata", new Object[0]), new Object[] {
			            fieldName, 
			            value })), new Object[0]);
			  
			  // The trace span records the property and value; if closing the span fails while an
			  // error is pending, the close error is attached to that error as a suppressed
			  // exception.
			  EntityTraceSpan span = EntityTracer.create("DateTimeProp", "setFieldValue");
			  Throwable spanError = null;
			   try { span.addLocaleTag("prop", this); span.addLocaleTag("value", value); span.throwException(exp); } catch (Throwable error) { spanError = error; throw error; }finally { if (span != null)
			   {
			     if (spanError != null) try { span.close(); } catch (Throwable closeError) { spanError.addSuppressed(closeError); } else { span.close();
			     }
			   }
			  }
			   throw exp;
		}
		
	}

	/**
	 * Renders with the fixed second-precision pattern in the organisation-dependent zone;
	 * dataEntity must be a DynamicObject or null, otherwise the cast throws.
	 */
	public String format(Object dataEntity, Date date) {
		return getTimeZone(getRelateOrgId((DynamicObject)dataEntity)).format(date, getDateFormat());
	}
	
	public String customFormat(Object dataEntity,Date date,SimpleDateFormat dateFormat)
	{
		return getTimeZone(getRelateOrgId((DynamicObject)dataEntity)).format(date, dateFormat);
	}
	
	/**
	 * Millisecond input needs its own pattern, so the format is chosen from the text itself.
	 */
	public Date parse(Object dataEntity,String date) throws ParseException {
		DateFormat dateFormat = getDateFormat(date);
		// Strict parsing makes out-of-range parts such as minute 61 throw ParseException instead
		// of rolling over into the next hour.
		dateFormat.setLenient(false);
		return getTimeZone(getRelateOrgId((DynamicObject)dataEntity)).parse(date,dateFormat);
	}
	
	/**
	 * Returns 0 when no organisation can be found: for a null entity, an entity type that is
	 * neither main nor entry, a blank key or an empty organisation reference.
	 */
	@SdkInternal
	protected Long getRelateOrgId(DynamicObject dataEntity)
	{
	    Long orgId = Long.valueOf(0L);
	    if (dataEntity != null)
	    {
	      String orgKey = this.relateOrg;
	      IDataEntityType entityType = dataEntity.getDataEntityType();
	      // For a main entity, an explicit relateOrg wins; otherwise the main org key is used.
	      if ((entityType instanceof MainEntityType))
	      {
	        if (StringUtils.isBlank(this.relateOrg)) {
	          orgKey = ((MainEntityType)entityType).getMainOrg();
	        }
	        if (StringUtils.isNotBlank(orgKey))
	        {
	          DynamicObject org = dataEntity.getDynamicObject(orgKey);
	          if (org != null) {
	            orgId = (Long)org.getPkValue();
	          }
	        }
	      }
	      else if ((entityType instanceof EntryType)) {
	        // For an entry row, relateOrg is looked up only on the row's own type; if it is blank
	        // or not found there, the search moves up to the parent object recursively.
	        if (StringUtils.isNotBlank(this.relateOrg))
	        {
	          IDataEntityProperty orgProp = ((EntryType)entityType).getProperty(this.relateOrg);
	          if (orgProp != null)
	          {
	            DynamicObject org = dataEntity.getDynamicObject(orgProp);
	            if (org != null) {
	              orgId = (Long)org.getPkValue();
	            }
	          }
	          else
	          {
	            orgId = getRelateOrgId((DynamicObject)dataEntity.getParent());
	          }
	        }
	        else
	        {
	          orgId = getRelateOrgId((DynamicObject)dataEntity.getParent());
	        }
	      }
	    }
	    return orgId;
	 }
	 
	  
	 /**
	  * Same search as getRelateOrgId, except it reports whether the organisation property exists
	  * rather than reading its value, so an unset reference still counts as present.
	  */
	 private boolean isContainRelateOrg(DynamicObject dataEntity)
	 {
	    EntityTraceSpan span = EntityTracer.create("kd.bos.entity.property.DateTimeProp", "isContainRelateOrg"); 
	    Throwable spanError = null;
	    try {
	    	if (dataEntity == null)
	    		return false;
	    	IDataEntityType entityType = dataEntity.getDataEntityType();
	    	// Tags are added only when the span is realtime.
	    	if (span.isRealtime()) {
	    		span.addLocaleTag("relateOrg", this.relateOrg);
	    		span.addLocaleTag("entityType", entityType);
	    	}
	    	if ((entityType instanceof MainEntityType)) {
	    		String orgKey = this.relateOrg;
	    		if (StringUtils.isBlank(orgKey)) {
	    			orgKey = ((MainEntityType)entityType).getMainOrg();
	    		}
	    		if (span.isRealtime()) {
	    			span.addLocaleTag("orgKey", orgKey);
	    		}
	    		// Existence is checked on the main entity type's properties, not on the current
	    		// data.
	    		if (StringUtils.isNotBlank(orgKey)) {
	    			IDataEntityProperty property = ((MainEntityType)entityType).getProperty(orgKey);
	    			return property != null;
	    		}
	    		return false;
	    	}
	    	// Entity types that are neither main nor entry never hold an organisation.
	    	if (!(entityType instanceof EntryType))
	    		return false;
	    	if (StringUtils.isNotBlank(this.relateOrg)) {
	    		IDataEntityProperty orgProp = ((EntryType)entityType).getProperty(this.relateOrg);
	    		if (orgProp != null)
	    			return true;
	    		// A relateOrg missing on the entry type is looked for on the parent, just as when
	    		// relateOrg is blank.
	    		return isContainRelateOrg((DynamicObject)dataEntity.getParent());
	    	}
	    	return isContainRelateOrg((DynamicObject)dataEntity.getParent());
	    } catch (Throwable error) {
	        spanError = error;
	        throw error; } 
	     finally { 
	    	if (span != null)
	     {
	        if (spanError != null) try {
	          span.close();
	        } catch (Throwable closeError) {
	          spanError.addSuppressed(closeError);
	        }
	        else
	          span.close();
	      }
	    }
	  }
	  
	 /**
	  * orgId matters only in the organisation case; the user case reads the current request's user
	  * id, which must parse as a long.
	  */
	 public InteTimeZone getTimeZone(Long orgId)
	 {
	    InteTimeZone timeZone;
	    switch (TransType.get(getTimeZoneTransType())) {
	    case USERTIMEZONE: 
	      timeZone = InteTimeZone.getUserTimeZone(Long.parseLong(RequestContext.getOrCreate().getUserId()));
	      break;
	    case ORGTIMEZONE: 
	      timeZone = InteTimeZone.getOrgTimeZone(orgId);
	      break;
	    default: 
	      timeZone = InteTimeZone.getSysTimeZone();
	    }
	    return timeZone;
	  }
	  
	@Override
	protected ColumnDesc createColumnDesc(ListField col) {
		DateTimeColumnDesc result = new DateTimeColumnDesc(col.getKey(), this, col.getFieldProp());
		return result;
	}

	@Override
	@KSMethod
	public String getClientType() {
		return "datetime";
	}

	public DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Splitting on ":" counts the pieces: a time of 10:20:30:123 gives four pieces with a
	 * non-empty last one, so the millisecond pattern is used, while 10:20:30 gives three and falls
	 * back to seconds.
	 */
	public DateFormat getDateFormat(String date) {
		String[] timeValue = date.split(":");
		if (timeValue.length > 3 && timeValue[timeValue.length - 1].length() > 0) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		}
		return getDateFormat();
	}

	/**
	 * Extends the base node map with date-specific list and filter control types, marked
	 * single-valued and custom.
	 */
	@Override
	public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
		Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);
		col.put("Type", "DateListColumnAp");
		col.put("CommonFilterApType", "CommonDateFilterColumnAp");
		col.put("MobCommonFilterApType", "MobCommonDateFilterColumnAp");
		col.put("IsMulti", Boolean.valueOf(false));
		col.put("Custom", Boolean.valueOf(true));
		return col;
	}

	/**
	 * Turns Date values into text using the current user's format settings and the related
	 * organisation's zone; non-Date values are returned unchanged.
	 */
	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		Object value = super.getBasePropDisplayValue(baseObj);
		if (!(value instanceof Date)) {
			return value;
		}
		Long userID = Long.parseLong(RequestContext.get().getUserId());
		FormatObject fo = FormatFactory.getFormat(userID);
		Long orgId = Long.valueOf(0L);
		// The organisation id is read only when the property exists; any failure is logged and
		// leaves orgId at 0.
		try {
			if(isContainRelateOrg((DynamicObject)baseObj))
				orgId = getRelateOrgId((DynamicObject)baseObj);
		} catch (Exception e) {
			log.warn(e);
		}
		// Without user format settings, the fixed second-precision pattern is used.
		if (fo == null) {
		      return getTimeZone(orgId).format((Date)value, getDateFormat());
		    }
		    InteTimeZone zone = getTimeZone(orgId);
		    // Both the time and date formats of the user settings receive the zone's time area
		    // before either one is chosen.
		    fo.getTimeFormat().setTimeArea(zone.getTimeArea());
		    fo.getDateFormat().setTimeArea(zone.getTimeArea());
		    IFormat format;
		    if (getRegionType() == FormatTypes.Time.getValue())
		    {
		    format = FormatFactory.get(FormatTypes.Time);
		    }
		    else {
		    format = FormatFactory.get(FormatTypes.Date);
		    }
		    return format.getFormat(fo).format(value);
		  }
	@SimplePropertyAttribute(name="StartDateTimeRange")
	@DefaultValueAttribute("false")
	public boolean isStartDateTimeRange() {
		return startDateTimeRange;
	}

	public void setStartDateTimeRange(boolean startDateTimeRange) {
		this.startDateTimeRange = startDateTimeRange;
	}
	@SimplePropertyAttribute(name="RelateDateTimeRange")
	public String getRelateDateTimeRange() {
		return relateDateTimeRange;
	}

	public void setRelateDateTimeRange(String relateDateTimeRange) {
		this.relateDateTimeRange = relateDateTimeRange;
	}

	public long getEstimatedLen() {
		return 4;
	}

	/**
	 * Base rules come first; an extra rule is added only for a String status of "ADDNEW", a
	 * Reference default value with a function name, and a triggering OrgProp whose name equals the
	 * default value's function parameter.
	 */
	@Override
	public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
		List<AbstractRule> rules = new ArrayList<AbstractRule>(1);
		rules.addAll(super.getFieldRules(args));
		Object billStatus = args.getObject();
		if (!(billStatus instanceof String))
			return rules;
		IDataEntityProperty triggerProperty = args.getTriggerProperty();
		FieldDefValue defValue = getDefValue2();
		if (defValue == null || defValue.getDefValueType() != FieldDefValueType.Reference
				|| StringUtils.isBlank(defValue.getFuncName()) || !"ADDNEW".equals(billStatus))
			return rules;
		String funcName = defValue.getFuncName();
		String orgField = defValue.getFuncParameter();
		if (triggerProperty instanceof OrgProp && triggerProperty.getName().equals(orgField)) {
			AbstractRule dateRule = new BR();
			dateRule.setSource(args.getSource());
			dateRule.setDescription(ResManager.loadKDString("日期按组织时区转换", "DateTimeProp_1", "bos-entity-metadata", new Object[0]));
			dateRule.setRET(253);
			dateRule.setEnabled(true);
			dateRule.setDescription(ResManager.loadKDString("日期按组织时区转换业务规则", "DateTimeProp_2", "bos-entity-metadata", new Object[0]));
			dateRule.setPreCondition("true");
			List<Map<String, Object>> dateRuleActions = new ArrayList<Map<String, Object>>(10);
			Map<String, Object> dateTimeAction = new LinkedHashMap<String, Object>(16);
			dateTimeAction.put("ret", "253");
			// The action expression tells FillDateTimeAction which date field, organisation field
			// and default-value function to use.
			Map<String, String> expression = new HashedMap(3);
			expression.put("DateField", getName());
			expression.put("orgField", orgField);
			expression.put("Expression", funcName);
			dateTimeAction.put("expression", expression);
			// No dependency fields are listed, and each call generates a new action id.
			dateTimeAction.put("dependencyFields", new ArrayList<String>(1));
			dateTimeAction.put("actionId", Uuid16.create().toString());
			dateTimeAction.put("class", "kd.bos.entity.rule.FillDateTimeAction");
			dateTimeAction.put("description", ResManager.loadKDString("日期按组织时区转换", "DateTimeProp_1", "bos-entity-metadata", new Object[0]));
			dateRuleActions.add(dateTimeAction);
			dateRule.setTrueActions(dateRuleActions);
			rules.add(dateRule);
		}
		return rules;
	}
}
