/*
 * Keeps a static registry from a class's simple name to the data-entity type that OrmUtils builds
 * for it. It also offers XML and JSON conversion of entity types, metadata and properties. The
 * static block registers the built-in entity types and property classes, then loads several
 * optional classes by name, logging instead of failing when one is absent. getDataEntityType reads
 * the registry. Each conversion method builds a new serializer over a new EntityDcBinder and sets
 * the locale-value-full flag, so no serializer state is shared between calls.
 */
package kd.bos.entity;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.mulentities.expr.QSIdentifierExpr;
import kd.bos.entity.mulentities.expr.QSPropExpr;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BizBasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CheckboxGroupProp;
import kd.bos.entity.property.CityProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreatedByIdProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EmbedSubEntryProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierIdProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.NameProp;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.PeriodProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RadioOptGroupProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.RichTextProp;
import kd.bos.entity.property.SignatureProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.SubEntryTextProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.TreeSubEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntityItemTypes {
	 private static final Log LOGGER = LogFactory.getLog(EntityItemTypes.class);

	  /**
	   * Keyed by getSimpleName, so registering a class with an existing simple name replaces the
	   * earlier entry. Registering PeriodProp twice simply rewrites the same key.
	   */
	  private static Map<String, IDataEntityType> types = new HashMap();

	  /**
	   * Each register call logs its own failure, so one class that cannot be parsed does not stop
	   * the rest of this block.
	   */
	  static
	  {
		  register(AddressProp.class);
		    register(NameProp.class);
		    register(BasedataEntityType.class);
		    register(BillEntityType.class);
		    register(EntityType.class);
		    register(EntryType.class);
		    register(MainEntityType.class);
		    register(QueryEntityType.class);
		    register(QSPropExpr.class);
		    register(QSIdentifierExpr.class);
		    register(ReportQueryEntityType.class);
		    register(ParameterEntityType.class);
		    register(PublicParameterEntityType.class);
		    register(RefEntityType.class);
		    register(SubEntryType.class);
		    register(TreeEntryType.class);
		    register(LinkEntryType.class);
		    register(DynamicCollectionProperty.class);
		    register(DynamicLocaleProperty.class);
		    register(DynamicObjectType.class);
		    register(AmountProp.class);
		    register(PriceProp.class);
		    register(AssistantProp.class);
		    register(BasedataProp.class);
		    register(PeriodProp.class);
		    register(BillStatusProp.class);
		    register(BillTypeProp.class);
		    register(BooleanProp.class);
		    register(ComboProp.class);
		    register(CreateDateProp.class);
		    register(CreaterProp.class);
		    register(DateProp.class);
		    register(TimeProp.class);
		    register(DateTimeProp.class);
		    register(DecimalProp.class);
		    register(EntryProp.class);
		    register(LinkEntryProp.class);
		    register(FlexProp.class);
		    register(GroupProp.class);
		    register(IntegerProp.class);
			  register(SignatureProp.class);
			  register(RichTextProp.class);
		    register(RadioOptGroupProp.class);
		    register(CheckboxGroupProp.class);
		    register(BigIntProp.class);
		    register(LargeTextProp.class);
		    register(LongProp.class);
		    register(MainOrgProp.class);
		    register(MaterielProp.class);
		    register(ModifierProp.class);
		    register(ModifyDateProp.class);
		    register(MulBasedataProp.class);
		    register(StepperProp.class);
		    register(MulComboProp.class);
		    register(MuliLangTextProp.class);
		    register(OrgProp.class);
		    register(ParentBasedataProp.class);
		    register(SubEntryProp.class);
		    register(EmbedSubEntryProp.class);
		    register(TreeEntryProp.class);
		    register(TreeSubEntryProp.class);
		    register(TextProp.class);
		    register(TextAreaProp.class);
		    register(VarcharProp.class);
		    register(UserProp.class);
		    register(FormulaProp.class);
		    register(AdminDivisionProp.class);
		    register(CurrencyProp.class);
		    register(UnitProp.class);
		    register(CityProp.class);
		    register(QtyProp.class);
		    register(PeriodProp.class);
		    register(PrintCountProp.class);
		    register(BaseUnitqtyProp.class);
		    register(GeoPointProp.class);
		    register(ItemClassProp.class);
		    register(ItemClassTypeProp.class);
		    register(MasterBasedataProp.class);
		    register(BizBasedataProp.class);
		    register(PrivacyProp.class);
		    register(CreatedByIdProp.class);
		    register(ModifierIdProp.class);
		    register(ExchangeRateProp.class);
		    register(LogBillEntityType.class);
		    register(RefBillProp.class);
		    register(NameVersionEntryProp.class);
		    register(NameVersionEntryType.class);
		    register(SubEntryTextProp.class);
		    //json存储子实体
		    register(JsonSubEntryType.class);
		    //树形子实体
		    register(TreeSubEntryType.class);
		    //内嵌子实体
		    register(EmbedSubEntryType.class);
		    
		    // Class.forName initializes the named class and runs its static initializer when it is
		    // on the classpath. Any Throwable, including a missing class, is only logged, so the
		    // built-in registrations above remain usable.
		    try
		    {
		      Class.forName("kd.svc.EntityItemTypes");
		    } catch (Throwable e) {
		      LOGGER.error("类加载失败 :" + e.getMessage(), e);
		    }
		    
		    
		    // Same optional-load pattern as above, for the next extension class.
		    try
		    {
		      Class.forName("kd.bos.ext.form.ExtControlTypes");
		    } catch (Throwable e) {
		      LOGGER.error("类加载失败 :" + e.getMessage(), e);
		    }
		    
		    
		    try
		    {
		      Class.forName("kd.bos.ext.metadata.entity.ExtEntityItemTypes");
		    } catch (Throwable e) {
		      LOGGER.error("类加载失败 :" + e.getMessage(), e);
		    }
		    
		    // Same optional-load pattern; these last two names differ from the earlier ones only
		    // by package.
		    try
		    {
		      Class.forName("kd.bos.nocode.ext.ExtControlTypes");
		    } catch (Throwable e) {
		      LOGGER.error("类加载失败 :" + e.getMessage(), e);
		    }
		    
		    
		    try
		    {
		      Class.forName("kd.bos.nocode.ext.ExtEntityItemTypes");
		    } catch (Throwable e) {
		      LOGGER.error("类加载失败 :" + e.getMessage(), e);
		    }
	  }

	  /**
	   * Any Throwable from building the type is logged and the class skipped, leaving no entry. A
	   * null class throws at getSimpleName, is caught, and is reported as "null".
	   */
	  public static void register(Class<?> clasz) {
	    try {
	      types.put(clasz.getSimpleName(), OrmUtils.getDataEntityType(clasz));
	    } catch (Throwable e) {
	      String className = clasz == null ? "null" : clasz.getName();
	      LOGGER.error("类解析失败(" + className + "):" + e.getMessage(), e);
	    }
	  }

	  /**
	   * Returns null for a name never registered or one whose registration failed.
	   */
	  public static IDataEntityType getDataEntityType(String name) {
	    return types.get(name);
	  }

	  public static String toXmlString(IDataEntityType type)
	  {
	    DcxmlSerializer ser = new DcxmlSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return ser.serializeToString(type, null);
	  }

	  public static IDataEntityType fromXmlString(String str) {
	    DcxmlSerializer ser = new DcxmlSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return (IDataEntityType)ser.deserializeFromString(str, null);
	  }

	  /**
	   * Same as the string overload, but reads the XML document from the given URL.
	   */
	  public static IDataEntityType fromXmlString(URL url) {
	    DcxmlSerializer ser = new DcxmlSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return (IDataEntityType)ser.deserialize(url, null);
	  }

	  public static String toJsonString(IDataEntityType type)
	  {
	    DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return ser.serializeToString(type, null);
	  }

	  /**
	   * Overload for any IMetadata, not only entity types, using the same JSON serializer setup.
	   */
	  public static String toJsonString(IMetadata type)
	  {
	    DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return ser.serializeToString(type, null);
	  }

	  public static IDataEntityType fromJsonString(String str)
	  {
	    DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return (IDataEntityType)ser.deserializeFromString(str, null);
	  }

	  /**
	   * Takes JSON already parsed into a map instead of a string.
	   */
	  public static IDataEntityType fromMap(Map<String, Object> jsonMap) {
	    DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return (IDataEntityType)ser.deserializeFromMap(jsonMap, null);
	  }

	  /**
	   * Copies a property by writing it to a JSON string and reading it back. The copy therefore
	   * holds only what this serializer writes.
	   */
	  public static IDataEntityProperty clone(IDataEntityProperty property) {
	    DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
	    ser.setIsLocaleValueFull(true);
	    return (IDataEntityProperty)ser.deserializeFromString(
	      ser.serializeToString(property, null), null);
	  }

	  /**
	   * Returns a new binder on every call; all conversion methods in this class route through it.
	   */
	  private static DcBinder createDcBinder()
	  {
	    return new EntityDcBinder();
	  }
}
