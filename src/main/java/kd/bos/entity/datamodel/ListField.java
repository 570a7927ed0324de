/*
 * Holds the description of one column of a list view: its key, bound field name, titles, sort,
 * format, summary and visibility settings, plus runtime property objects that are not serialized.
 * Instances can be duplicated with the copy constructor, and equals compares them by key, ignoring
 * case. getColumnDesc turns the field into a column descriptor. It asks the source property for
 * one when that property is a field handle and otherwise builds a plain ColumnDesc, then applies
 * the zero-display flags to numeric columns.
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.property.IFieldHandle;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表字段对象
 * 
 * 与View的字段不同，保存为View的关联
 */
// 字段不变，尽量不要修改该类，新增的东西放到ListColumnDesc中
@SdkPublic
public class ListField implements Serializable {

	private static final long serialVersionUID = 2228924087211139321L;

	public ListField() {
	}

	/**
	 * 构造函数
	 * 
	 * @param key
	 *            标识，为空时生成随机标识
	 */
	public ListField(String key) {
		// A non-blank key becomes both the view key and the list field key. A blank or null key
		// gets a generated short identifier and listFieldKey stays null, so new ListField("") has
		// a random key and no list field key.
		if (StringUtils.isNotBlank(key)) {
			this.key = key;
			this.listFieldKey = key;
		}
		else {
			this.key = Uuid8.generateShortUuid();
		}
	}

	/**
	 * Copies the key, titles, format, sort, summary, display and visibility settings of f.
	 * controlField, checkBoxItemShowStyle, isSeq, mobNoDisplayScaleZero, listBusinessField and
	 * both property objects are left at their defaults. fieldName is read through getFieldName, so
	 * the copy holds it in lower case.
	 */
	public ListField(ListField f) {
		this.key = f.getKey();
		this.listFieldKey = f.getListFieldKey();
		this.header = f.getHeader();
		this.fieldName = f.getFieldName();
		this.isLookup = f.isLookup();

		this.colType = f.getColType();
		this.mask = f.getMask();
		this.displayFormatString = f.getDisplayFormatString();
		this.sortType = f.getSortType();
		this.oTitle = f.getOTitle();
		this.xTitle = f.getXTitle();
		this.summary = f.getSummary();
		this.showStyle = f.getShowStyle();
		this.isClient = f.isClient();
		this.entityName = f.getEntityName();
		this.zeroShow = f.isZeroShow();
		
		this.visible = f.isVisible();
	}
	
	/**
	 * Columns start visible; the copy constructor carries over the source's value instead.
	 */
	private boolean visible = true;
	
	
	/**
	 * 列是否可见
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 设置列是否可见
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	private String entityName;
	boolean isClient;

	/**
	 * Read by getColumnDesc and copied into a NumberColumnDesc; other column descriptor types do
	 * not receive it.
	 */
	private boolean zeroShow;

	/**
	 * 是否显示0值
	 * 
	 * @return
	 */
	public boolean isZeroShow() {
		return zeroShow;
	}

	/**
	 * 设置是否显示0值
	 * 
	 * @param zeroShow
	 */
	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	/**
	 * Read only by getColumnDesc, which passes it on to numeric columns when it is true; the copy
	 * constructor does not carry it over.
	 */
	private boolean mobNoDisplayScaleZero= Boolean.FALSE;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public boolean isClient() {
		return isClient;
	}

	public void setClient(boolean isClient) {
		this.isClient = isClient;
	}

	/**
	 * 真正的控制字段对象.
	 * 
	 * 如：当前字段形象为'基础资料1',当getControlField 返回的是 基础资料1.基础资料.ID
	 * */
	protected ListField controlField;
	/** 是否汇总 */
	protected int summary;
	/** 对方标题 */
	protected LocaleString oTitle;
	/** 自己标题 */
	protected LocaleString xTitle;
	/** 多选基础资料字段处理 */
	protected int checkBoxItemShowStyle;

	/** sort */
	protected SortType sortType;
	/** mask */
	protected String mask;
	/** DisplayFomat */
	protected String displayFormatString;

	protected int showStyle;

	protected String colType;

	/**
	 * 【移动端专用】移动端是否进行小数位零值显示处理
	 * 
	 * @return
	 */
	public boolean isMobNoDisplayScaleZero() {
		return mobNoDisplayScaleZero;
	}

	/**
	 * 设置【移动端专用】移动端是否进行小数位零值显示处理
	 * 
	 * @param mobNoDisplayScaleZero
	 *            是否进行小数位零值显示
	 */
	public void setMobNoDisplayScaleZero(boolean mobNoDisplayScaleZero) {
		this.mobNoDisplayScaleZero = mobNoDisplayScaleZero;
	}

	/** 当前字段的的控制字段,如 上面例子中,当前字段形象为'基础资料1',当getControlField 返回的是 基础资料1.基础资料.ID */
	public ListField getControlField() {
		return controlField;
	}

	/** 设置 */
	public void setControlField(ListField controlField) {
		this.controlField = controlField;
	}

	/**
	 * 是否汇总
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public int getSummary() {
		return summary;
	}

	/**
	 * 是否汇总
	 * 
	 * @param summary
	 */
	public void setSummary(int summary) {
		this.summary = summary;
	}

	/**
	 * 对方标题
	 * 
	 * @return
	 */
	public LocaleString getOTitle() {
		return oTitle;
	}

	/**
	 * 设置对方标题
	 * 
	 * @param oTitle
	 *            对方标题
	 */
	public void setOTitle(LocaleString oTitle) {
		this.oTitle = oTitle;
	}

	/**
	 * 自己标题
	 * 
	 * @return
	 */
	public LocaleString getXTitle() {
		return xTitle;
	}

	/**
	 * 设置自己标题
	 * 
	 * @param xTitle
	 *            自己标题
	 */
	public void setXTitle(LocaleString xTitle) {
		this.xTitle = xTitle;
	}

	/**
	 * 获取多选基础资料字段处理样式
	 * 
	 * @return 样式值
	 */
	public int getCheckBoxItemShowStyle() {
		return checkBoxItemShowStyle;
	}

	/**
	 * 设置多选基础资料字段处理样式
	 * 
	 * @param checkBoxItemShowStyle
	 *            样式值
	 */
	public void setCheckBoxItemShowStyle(int checkBoxItemShowStyle) {
		this.checkBoxItemShowStyle = checkBoxItemShowStyle;
	}

	/**
	 * 获取排序
	 * 
	 * @return SortType
	 */
	public SortType getSortType() {
		return sortType;
	}

	/**
	 * 设置排序
	 * 
	 * @param sortType
	 *            排序
	 */
	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	/**
	 * 获取Mask
	 * 
	 * @return
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * 设置Mask
	 * 
	 * @param mask
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}

	/**
	 * 获取显示格式
	 * 
	 * @return
	 */
	public String getDisplayFormatString() {
		return displayFormatString;
	}

	/**
	 * 设置显示格式
	 * 
	 * @param displayFormatString
	 */
	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	/**
	 * 获取多选基础资料字段处理样式;FlexPanel控件属性showStyle
	 * 
	 * @return 样式值
	 */
	public int getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}
	protected boolean isLookup = true;
	/**
	 * 标识符: string类型，当前View下的唯一标识，当前表单或列表
	 * 
	 * <p>
	 * 用于成员关联，也可用于查找，
	 * <p>
	 * 对个建议使用ID
	 */
	protected String key;
	
	/**
	 * 基于List视图的key
	 */
	private String listFieldKey;
	
	/** 标题 */
	protected LocaleString header;
	/**
	 * 对应的字段或子单据的key
	 */
	protected String fieldName;
	// 排序字段
	boolean isSeq;

	/**
	 * Transient, like fieldProp below, so both are null after deserialization and must be set
	 * again before getColumnDesc can ask the source property for its descriptor.
	 */
	private transient IDataEntityProperty srcFieldProp;

	/**
	 * May differ from srcFieldProp; getColumnDesc fills it from the entity type by field name when
	 * it is still null.
	 */
	private transient IDataEntityProperty fieldProp;

	/** 是否是引用表 */
	public boolean isLookup() {
		return isLookup;
	}

	public void setLookup(boolean isLookup) {
		this.isLookup = isLookup;
	}

	/**
	 * 标识符:获取当前字段或页面的唯一标识
	 * 
	 * @return 标识符描述
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 设置唯一标识
	 * 
	 * @param key
	 *            标识
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the listFieldKey
	 */
	public String getListFieldKey() {
		return listFieldKey;
	}

	/**
	 * @param listFieldKey the listFieldKey to set
	 */
	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	/**
	 * 获取显示名
	 * 
	 * @return 当前字段名
	 */
	@SimplePropertyAttribute
	public LocaleString getHeader() {
		return header;
	}

	/**
	 * 设置字段标题
	 * 
	 * @param localeString
	 *            本地化
	 */
	public void setHeader(LocaleString localeString) {
		this.header = localeString;
	}

	/**
	 * 当前字段所在字段的标识符
	 * 
	 * @return
	 */
	public String getFieldName() {
		// Returns the stored name lower-cased, so lookups by this name, such as the property
		// lookup in getColumnDesc, use the lower-case form.
		return StringUtils.lowerCase(fieldName);
	}

	/**
	 * 设置当前字段所在字段的标识符
	 * 
	 * @param fieldName
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * 字段是否和后续字段同顺序
	 * 
	 * @return
	 */
	public boolean isSeq() {
		return isSeq;
	}

	public void setSeq(boolean isSeq) {
		this.isSeq = isSeq;
	}

	@SdkInternal
	@Override
	public boolean equals(Object obj) {
		// Two list fields are equal when their keys match ignoring case, for example "Amount" and
		// "amount". Any other object falls back to Object's identity comparison.
		if (obj instanceof ListField) {
			ListField state = (ListField) obj;
			return getKey().equalsIgnoreCase(state.getKey());
		}
		return super.equals(obj);
	}

	@SdkInternal
	@Override
	public int hashCode() {
		// Hashes the key as stored, so the key must be set before the field is put into a
		// hash-based collection.
		return this.key.hashCode();
	}

	@SdkInternal
	@Override
	public String toString() {
		return this.key;
	}

	/**
	 * get srcfiled property
	 * 
	 * @return
	 */
	public IDataEntityProperty getSrcFieldProp() {
		return this.srcFieldProp;
	}

	/**
	 * 内部方法，用来设置srcfield Property对象
	 * 
	 * @param fieldProp
	 */
	public void setSrcFieldProp(IDataEntityProperty fieldProp) {
		this.srcFieldProp = fieldProp;
	}

	/**
	 * get field property, 有些场景下，fieldprop != srcfileldProp
	 */
	public IDataEntityProperty getFieldProp() {
		return this.fieldProp;
	}

	public void setFieldProp(IDataEntityProperty fieldProp) {
		this.fieldProp = fieldProp;
	}

	/**
	 * 获取列描述对象
	 * 
	 * @param type
	 * @return
	 */
	public AbstractColumnDesc getColumnDesc(DynamicObjectType type, String mainOrg, boolean forQing) {
		AbstractColumnDesc desc = null;
		// Only a source property that is a field handle supplies its own descriptor. A null or any
		// other property leads to a plain ColumnDesc built from the key and both property objects.
		if (getSrcFieldProp() instanceof IFieldHandle) {
			IFieldHandle fielHandle = (IFieldHandle) getSrcFieldProp();
			if (fielHandle != null) {
				// Resolves the field property lazily from the given entity type by the lower-cased
				// field name and keeps it for later calls; a property that is already set is not
				// replaced.
				if (this.getFieldProp() == null) {
					this.setFieldProp(type.getProperty(this.getFieldName()));
				}
				desc = fielHandle.getListColumnDesc(this);
				// The main organization key and the format type are set only on the handle's
				// descriptor, not on a plain ColumnDesc. The format type is 1 when the descriptor
				// is for Qing and 0 otherwise.
				desc.setMainOrgKey(mainOrg);
				desc.setFormaType(forQing ? 1 : 0);
			}
		} else {
			desc = new ColumnDesc(this.getKey(), getSrcFieldProp(), getFieldProp());
		}
		// 小数位填充0时
		if (desc instanceof NumberColumnDesc) {
			((NumberColumnDesc) desc).setZeroShow(this.isZeroShow());
			// Only a true value is passed on; when this field's flag is false, the descriptor
			// keeps whatever value it was created with.
			if (this.isMobNoDisplayScaleZero()) {
				((NumberColumnDesc) desc).setMobNoDisplayScaleZero(true);
			}
		}

		return desc;
	}

	private boolean listBusinessField = false;

	public boolean isListBusinessField() {
		return listBusinessField;
	}

	public void setListBusinessField(boolean listBusinessField) {
		this.listBusinessField = listBusinessField;
	}

	/**
	 * 是否复杂字段
	 */
	public boolean isComplex() {
		// Returns false for this class; subclasses may override it because the class is not final.
		return false;
	}
}
