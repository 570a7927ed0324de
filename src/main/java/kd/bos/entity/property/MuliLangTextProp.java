/*
 * Implements a text property whose value is a set of per-language strings. The text is held in the
 * entity's locale collection rather than in its own column, which is why it ignores the database
 * by default. setLocaleProperty, or afterClone relinking to the parent type, binds the collection
 * property and the item property that carries this field's text. getDTValueFast builds an
 * ILocaleString over that collection and caches it in the data storage. setValuePrivate snapshots
 * the collection, writes the new value into the GLang entry and the collection, then raises a
 * property change. checkScope and the comparator apply length limits and emptiness rules to the
 * per-language values.
 */
package kd.bos.entity.property;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IDataStorage;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.MuliLangTextColumnDesc;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 多语文本属性
 */
@KSObject
@SdkPublic
public class MuliLangTextProp extends TextProp implements ILocaleProperty  {

	private static final Log log = LogFactory.getLog(MuliLangTextProp.class);

	
	private static final long serialVersionUID = 2951227813118594547L;

	/**
	 * Key of the general-language entry inside the locale value.
	 */
	private static String GLang = "GLang";

	/**
	 * The simple property inside the locale collection's item type that holds this field's text;
	 * the field's alias is taken from it.
	 */
	private DynamicSimpleProperty inLocaleProperty;

	/**
	 * 所属的多语层级字段
	 */
	private IDataEntityProperty localeProperty;
	
	/**
	 * 是否GL字段
	 */
	private boolean gl = false;

	public MuliLangTextProp() {
		super();
		// Marked DbIgnore because the text is stored through the locale collection.
		setDbIgnore(true);
	}

	public void setLocaleProperty(IDataEntityProperty localeProperty ,DynamicSimpleProperty inLocaleProperty) {
		this.localeProperty = localeProperty;
		this.inLocaleProperty = inLocaleProperty;
	}
	
	
	/**
	 * 多语字段默认忽略数据库
	 */
	@Override
	@KSMethod
	@SimplePropertyAttribute(name = "DbIgnore")
	@DefaultValueAttribute("true")
	public boolean isDbIgnore() {
		return super.isDbIgnore();
	}
	
	@Override
	public Class<?> getPropertyType() {
		return ILocaleString.class;
	}

	@SimplePropertyAttribute(name = "GL")
	@DefaultValueAttribute("false")
	public boolean isGL() {
		return gl;
	}
	
	public void setGL(boolean gl) {
		this.gl = gl;
	}

	@Override
	@KSMethod
	public String getAlias() {

		// An unbound property has an empty alias.
		if (inLocaleProperty == null) {
			return "";
		}

		return inLocaleProperty.getAlias();
	}
	
	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
		IDataStorage storage = dataEntity.getDataStorage();
		// Double-checked build: the first read is unlocked, and the recheck runs under the storage
		// lock so that concurrent readers create a single locale value. This requires
		// localeProperty and inLocaleProperty to be bound.
		Object localCache = storage.getLocalValue(this);
		if(localCache == null || !(localCache instanceof OrmLocaleValue)) {
			synchronized (storage) {
				localCache = storage.getLocalValue(this);
				if(localCache == null || !(localCache instanceof OrmLocaleValue)) {
					LocaleDynamicObjectCollection col = (LocaleDynamicObjectCollection) this.localeProperty.getValueFast(dataEntity);
					ILocaleString newLocal = (ILocaleString) LocaleDynamicObjectCollection.createLocaleValue(col, this.inLocaleProperty);
					storage.setLocalValue(this, newLocal);
					// A plain Map that was cached earlier is merged into the new value so its
					// entries are kept.
					if(localCache instanceof Map) {
						newLocal.putAll((Map)localCache);
					}
					localCache = newLocal;
				}
			}
		}
		return  localCache;
	}

	@Override
	public Map<String, Object> buildPlainStrMap() {
		Map<String, Object> data = super.buildPlainStrMap();
		data.put("inLocaleProperty", inLocaleProperty == null ? "null" : inLocaleProperty.toPlainString());
		data.put("localeProperty", localeProperty == null ? "null" : localeProperty.toPlainString());
		data.put("gl", gl);
		return data;
	}

	public void setGlangValue(Object dataEntity, Object newValue) {

		//非GL字段，不持久化，仅用作临时显示的字段，所以此处do nothing
		if(isDbIgnore() && !isGL()){
			return;
		}

		ILocaleString lcValue = (ILocaleString)this.getValueFast(dataEntity);
		// Null clears GLang to ""; any non-String value is ignored.
		if (newValue == null) {
			lcValue.setItem(GLang, "");
		} else if (newValue instanceof String) {
			lcValue.setItem(GLang, (String) newValue);
		}
	}

	protected void setValuePrivate(DynamicObject dataEntity, Object newValue) {

		// Each row is member-cloned into oldValue so onPropertyChanged can compare before and
		// after. If neither the collection nor the locale property gives an item type, oldValue
		// stays null.
		LocaleDynamicObjectCollection col = (LocaleDynamicObjectCollection) this.localeProperty.getValueFast(dataEntity);
		LocaleDynamicObjectCollection oldValue = null;
		if (col.getDynamicObjectType() != null){
			oldValue = new LocaleDynamicObjectCollection(col.getDynamicObjectType(), null);
		}else if(this.localeProperty instanceof DynamicLocaleProperty){
			oldValue = new LocaleDynamicObjectCollection( ((DynamicLocaleProperty)this.localeProperty).getDynamicCollectionItemPropertyType(), null);
		}

		if(oldValue != null){
			for(DynamicObject dynamicObject : col){
				DynamicObject object = (DynamicObject) dynamicObject.getDynamicObjectType().createInstance();
				object.setDataStorage(dynamicObject.getDataStorage().memberClone());
				oldValue.add(object);
			}
		}

		ILocaleString lcValue = (ILocaleString)this.getValueFast(dataEntity);
		if (newValue == null) {
			// Null empties GLang and clears this field's text in every row of the collection.
			lcValue.setItem(GLang, "");
			col.clearValue(this.inLocaleProperty);
		} else if (newValue instanceof String) {
			if (isGL() || !isDbIgnore()){
				lcValue.setItem(GLang, (String) newValue);
			}
			// With GlangText on, the string is copied into every language already present in the
			// locale value, and then the current language is set.
			if (useGlangText()){
				for(String lang : lcValue.keySet()){
					col.setValue(this.inLocaleProperty,lang,newValue);
				}
			}
			col.setCurrentLocaleValue(this.inLocaleProperty, newValue);
		} else if (newValue instanceof ILocaleString) {
			// GLang is taken from the GLang entry, then from the current language, then from the
			// first value. The first-value fallback runs only when the current-language entry is
			// missing, not when it is blank.
			String newGlangValue = (String) ((ILocaleString) newValue).get(GLang);
			if (StringUtils.isBlank(newGlangValue)) {
				newGlangValue = (String) ((ILocaleString) newValue).get(Lang.get().toString());
			}
			if (newGlangValue == null && ((ILocaleString) newValue).size() > 0) {
				newGlangValue = (String) ((ILocaleString) newValue).values().iterator().next();
			}
			if (isGL() || !isDbIgnore()){
				lcValue.setItem(GLang, newGlangValue == null ? "" : newGlangValue);
			}
			col.setValue(this.inLocaleProperty, (ILocaleString) newValue);
		} else if (newValue instanceof Map) {
			Map<String, String> val = (Map<String, String>) newValue;

			String clientGlangValue = val.get(GLang);
			// The client's GLang is used only when GlangText is on and the value is not blank;
			// otherwise the current language is used. Example: {"GLang":"x","en_US":"Hello"} with
			// GlangText off and current language en_US gives "Hello".
			String newGlangValue = useGlangText() && StringUtils.isNotBlank(clientGlangValue) ? clientGlangValue :val.get(Lang.get().toString());
			if (StringUtils.isBlank(newGlangValue)) {
				//找到一个有值的多语，赋给GLang
				if (val.size() > 0) {
					// Falls back to the first non-blank language value, skipping GLang. If every
					// value is blank, the last one examined is kept.
					for(Map.Entry<String, String> it : val.entrySet()){
						if(GLang.equals(it.getKey())){
							continue;
						}
						newGlangValue = it.getValue();
						if(StringUtils.isNotBlank(newGlangValue)){
							break;
						}
					}
				}
			}
			if (isGL() || !isDbIgnore()){
				lcValue.setItem(GLang, newGlangValue == null ? "" : newGlangValue);
			}
			// GLang is removed from the caller's map before the remaining languages are copied
			// into the locale value.
			val.remove(GLang);
			for (Map.Entry<String, String> item : val.entrySet()) {
				lcValue.setItem(item.getKey(), item.getValue());
			}
		} else {
			// Any value that is not null, a String, an ILocaleString or a Map is rejected.
			throw new RuntimeException(ResManager.loadKDString("传入的值类型不正确", "MuliLangTextProp_0", "bos-entity-metadata", new Object[0]));
		}

		onPropertyChanged(dataEntity, col, oldValue);
	}

	@Override
	public AbstractColumnDesc getListColumnDesc(ListField col) {
		return new MuliLangTextColumnDesc(col.getKey(), this, col.getFieldProp());
	}
	
	@Override
	protected void afterClone() {
		EntityTraceSpan span = null;
		try {
			super.afterClone();
			// Rebinds the clone to its parent's locale property and looks up the item property
			// with the same name, so the clone reads its own collection. On failure, a trace span
			// and a log record both plain strings and the exception is rethrown.
			if(this.getParent()!=null) {
				this.localeProperty = ((DynamicObjectType)this.getParent()).getLocaleProperty();
				IDataEntityType type = ((ICollectionProperty)this.localeProperty).getItemType();
				this.inLocaleProperty = (DynamicSimpleProperty)type.getProperties().get(this.inLocaleProperty.getName());
			}
		} catch (Exception e) {
			span = EntityTracer.create("MuliLangTextProp", "afterClone_error", EntityTraceHint.getHintDisLinkAPM());
			// 这里记录current和parent的类型
			final String currentInfo = toPlainString();
			final String parentInfo = getParent() == null ? "null" : getParent().toPlainString() ;
			span.addLocaleTag("currentInfo", currentInfo);
			span.addLocaleTag("parentInfo", parentInfo);
			span.error(e);
			log.error(String.format("MuliLangTextProp.afterClone error, current : %s, MuliLangTextProp.afterClone error, parent : %s", currentInfo, parentInfo));
			throw e;
		} finally {
			if (span != null) span.close();
		}
	}

	@Override
	public String getClientType() {
		return "localeText";
	}
	
	@Override
	public boolean checkScope(Object fldValue) {
		int valueLength = 0;
		// A null value fails only when the minimum length is above zero. Example: with a minimum
		// of 1, isOverScope(0) is true, so checkScope returns false.
		if (fldValue == null && isOverScope(valueLength)) {
			return false;
		}
		if (fldValue instanceof ILocaleString) {
			ILocaleString items = (ILocaleString)fldValue; 
			// The current-language value is checked after trimming, while other entries are
			// checked untrimmed and GLang is skipped. For a Map, every entry, including GLang, is
			// trimmed and checked.
			String currLang = RequestContext.get().getLang().toString();
			String currLangValue = (String)items.get(currLang);
			valueLength = currLangValue == null ? 0 : currLangValue.trim().length();
			if (isOverScope(valueLength)) {
				return false;
			}
			if (!items.isEmpty()) {
				Iterator<Map.Entry<String, String>> itor = items.entrySet().iterator();
				Entry<String, String> item;
				while (itor.hasNext()) {
					item = itor.next();
					if("GLang".equals(item.getKey())){
						continue;
					}
					valueLength = item.getValue() == null ? 0 : item.getValue().length();
					if (isOverScope(valueLength)) {
						return false;
					}
				}
			}
		} else if (fldValue instanceof Map<?, ?>) {
			Map<String, String> multiLang = (Map<String, String>) fldValue;
			Iterator<Entry<String, String>> itor = multiLang.entrySet().iterator();
			String itemValue;
			while (itor.hasNext()) {
				itemValue = itor.next().getValue();
				if (itemValue == null) {
					valueLength = 0;
				} else {
					valueLength = itemValue.trim().length();
				}
				if (isOverScope(valueLength)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isOverScope(int length) {
		// A maximum of 0 means no upper bound. Example: with minimum 0 and maximum 10, a length of
		// 11 fails.
		return length < getMinLenth() || (getMaxLenth() > 0 && length > getMaxLenth());
	}
	
	@Override
	public IValueComparator getValueComparator() {
		return new IValueComparator() {

			@Override
			public boolean compareValue(Object o) {
				// Counts as empty when the value is null, when an ILocaleString's default item is
				// blank, or when any other value's string form is blank.
				if (o == null) {
					return true;
				}
				if (o instanceof ILocaleString) {
					return StringUtils.isBlank(((ILocaleString) o).getDefaultItem());
				}
				return StringUtils.isBlank(o.toString());
			}
		};
	}

	/**
	 * Flag returned by useGlangText. It makes setValuePrivate copy strings into all present
	 * languages and prefer the client's GLang value for Map input.
	 */
	private boolean isGlangText = false;

	@SimplePropertyAttribute(name = "GlangText")
	@DefaultValueAttribute("false")

	public boolean isGlangText() {

		return isGlangText;
	}

	public void setGlangText(boolean glangText) {

		isGlangText = glangText;
	}

	public boolean useGlangText() {
		return isGlangText;
	}

}
