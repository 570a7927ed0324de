/*
 * Builds, holds and serializes the dimension values of one flex entry: a column id plus a list of
 * FlexData, each with a field key, value, order index and storage kind. setFlexData fills the list
 * from a DynamicObject by walking the entity type's properties, and resolves master-id basedata
 * values through a cache or a data manager read. concatFlexData turns the list into a JSON object
 * string and caches it in strFlexData, and every list setter clears that cache. When
 * FlexEntityMetaUtils.isOutLog() is on, extra checks compare value sources and ordering, and a
 * mismatch found in setFlexData is written to the log database before an exception is thrown.
 */
package kd.bos.entity.flex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.util.JSONUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 栏目+维度属性数据
 * 
 */
@SdkPublic
public class FlexEntireData {
	
	/**
	 * Resource project name passed to ResManager.loadKDString for the localized error messages
	 * below.
	 */
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
	
	private static Log log = LogFactory.getLog(FlexEntireData.class);
	
	private long id;
	/**
	 * Expected in ascending index order, because concatFlexData writes JSON keys in list order.
	 */
	List<FlexData> flexDatas;
	/**
	 * Cached result of concatFlexData; an empty string means it is rebuilt on the next call.
	 */
	String strFlexData;

	/** 栏目id getId
	 */
	public long getId() {
		return id;
	}

	/** 栏目id setId
	 */
	public void setId(long id) {
		this.id = id;
		
		// Only entries already in the list receive the id, so entries added afterwards keep their
		// own id.
		if (flexDatas != null && !flexDatas.isEmpty()) {
			for (FlexData flexData : flexDatas) {
				flexData.setId(this.id);
			}
		}
	}
	
	public List<FlexData> getFlexDatas(){
		//getFlexDatas的方法返回补充栏目和资源信息的FlexDatas
		return flexDatas;
	}
	
	/**
	 * 设置已排完序的flexDatas
	 */
	public void setSortedFlexDatas(List<FlexData> flexDatasSorted) {
		// Stored as given without sorting, so the caller is responsible for the index order.
		strFlexData = "";
		flexDatas = flexDatasSorted;
	}

	public void setFlexDatas(List<FlexData> flexDatas) {
		//清空之前的strFlexData
		strFlexData = "";
		// Sorts the caller's list in place by ascending index before keeping it.
		flexDatas.sort(new Comparator<FlexData>() {
			@Override
			public int compare(FlexData o1, FlexData o2) {
				return o1.getIndex() - o2.getIndex();
			}
		});
		this.flexDatas = flexDatas;
	}
	
	/**
	 * Replaces any previous list and resets the cached string and id, so the result depends only
	 * on this data object.
	 */
	public void setFlexData(MainEntityType entityType, DynamicObject data) {
		//清空之前设置过的FlexData
		flexDatas = new ArrayList<FlexData>();

		strFlexData = "";
		id = 0L;

		DataEntityPropertyCollection properties = entityType.getProperties();
		StringBuilder debugStr = new StringBuilder();
		// Collects every property name and value for diagnostics; a failure while reading is
		// recorded as its message instead of stopping the walk.
		if (FlexEntityMetaUtils.isOutLog()) {
			try {
				for (IDataEntityProperty prop1 : properties)
				{
					String key1 = prop1.getName();
					Object obj1 = prop1.getValue(data);
					debugStr.append("k:").append(key1).append(",v:").append(obj1);
				}
				debugStr.append(System.lineSeparator());
			}
			catch (Exception e) {
				debugStr.append("getdata error:").append(e.getMessage());
			}
		}
		// 遍历维度集合
		for (IDataEntityProperty prop : properties)
		{
			String key = prop.getName();
			// The "id" property becomes the entry id rather than a FlexData; a null value leaves
			// the id at 0, and a non-null value must be a Long for the cast.
			if("id".equals(key)) {
				// 将主ID设置到FlexEntireData id
				Object obj = prop.getValue(data);
				if (obj != null)
				    setId((long)obj);
				continue;
			}
			// The basedata property itself is skipped; its value reaches the list through its
			// paired "_id" property below.
			if (prop instanceof BasedataProp) {
				// XTODO 处理基础资料类型
				continue;
			}

			Object val = prop.getValue(data);
			String subKey = key;
			// For example, "f__x_id" gives subKey "f__x", and the BasedataProp stored under that
			// name supplies the basedata entity type.
			if (key.endsWith("_id")) {
				// BasedataProp转为dataProp之后，有两个对应的属性，_id属性为key
				// 插件里面将横向资源(xxx)相关的过滤条件字段变成(xxx_id)，需要进行转换
				subKey = key.substring(0, key.length() - 3);
				BasedataEntityType bet = (BasedataEntityType) ((BasedataProp)entityType.getProperty(subKey)).getComplexType();
				DynamicObject baseData = (DynamicObject)data.get(subKey);
                //如果是主单据型基础资料，要取最新保存的数据
                if (bet != null && bet.getMasteridType() != 0){
                    String masterPropertyName = bet.getMasteridPropName();
                    if (masterPropertyName != null) {
                        //直接引用
                        if(baseData != null) {
                            val = baseData.get(masterPropertyName);
                            //为空异常
                            if (isEmpty(prop, val)) {
                                // An empty master value stops the conversion with an error instead
                                // of storing 0 or a blank.
                                throw new KDBizException(BosErrorCode.nullError,
                                        String.format(ResManager.loadKDString("%1$s基础资料%2$s对应的%3$s为空。",
                                                "FlexEntireData_4", BOS_ENTITY_METADATA),
                                                bet.getName(),
                                                baseData.getPkValue().toString(),
                                                masterPropertyName));
                            }
                        }
                        //从集合获取，是否需要走cache
                        else if (checkMasterID(subKey) && !isEmpty(prop, val)) {
                            DataEntityCacheManager cacheManager = new DataEntityCacheManager(bet);
                            Map<Object, Object> cacheMap = cacheManager.get(new Object[]{val});
                            DynamicObject dataEntity = (DynamicObject) cacheMap.get(val);
                            if (dataEntity == null) {
                                dataEntity = getBaseData(val, bet);
                                if (dataEntity == null) {
                                    throw new KDBizException(BosErrorCode.nullError,
                                            String.format(ResManager.loadKDString("%1$s基础资料对象为空,无法获取%2$s值。",
                                                    "FlexEntireData_5", BOS_ENTITY_METADATA),
                                                    bet.getName(),
                                                    masterPropertyName));
                                }
                                //当前查到的数据放入缓存
                                cacheManager.put(new Object[]{dataEntity});
                            }
                            val = dataEntity.get(masterPropertyName);
                            if (isEmpty(prop, val)) {
                                throw new KDBizException(BosErrorCode.nullError,
                                        String.format(ResManager.loadKDString("%1$s基础资料对象为空,无法获取%2$s值。",
                                                "FlexEntireData_5", BOS_ENTITY_METADATA),
                                                bet.getName(),
                                                masterPropertyName));
                            }
                        }
                    }
                }
				
				// Diagnostic path: it finds the form the field's values should come from, with
				// value type "2" meaning assistant data, and compares it with the basedata type
				// actually bound.
				if (FlexEntityMetaUtils.isOutLog()) {
					String k = subKey.split("__")[1];
					FlexProperty flexProperty = FlexEntityMetaUtils.getFlexProperty(k);
					String formNumber = flexProperty.getValueSource();
					if ("2".equals(flexProperty.getValueType())) { //辅助资料
						formNumber = "bos_assistantdata_detail";
					}
					if (Objects.nonNull(bet) && Objects.nonNull(bet.getName()) && !bet.getName().equalsIgnoreCase(formNumber)) {
						writeLog(formNumber, k, "", "bet.name:" + bet.getName());
					}
					// Null, blank and "0" values skip the existence check.
					if (val != null && StringUtils.isNotBlank(val.toString()) && !"0".endsWith(val.toString())) {
						boolean isExists = true;
						try {
							// If the lookup fails, isExists stays true, so the failure is only
							// logged and does not trigger writeLog.
							isExists = ORM.create().exists(formNumber, val);
							if (!isExists) {
								String dataType = EntityItemTypes.toJsonString(data.getDataEntityType());
								String entityTypeStr = EntityItemTypes.toJsonString(entityType);
								Object obj = prop.getValue(data);
								debugStr.append("  ---- oldval:").append(obj.toString()).append(" newval:").append(val);
								debugStr.append("      dataType:").append(dataType).append("    entitytype:").append(entityTypeStr).append(" ---- ");
							}
						} 
						catch (Exception e) {
							log.error(e);
						}
						// writeLog always ends by throwing, so a missing record on basedata whose
						// master id type is not 2 aborts setFlexData.
						if (Objects.nonNull(bet) && 
						    !isExists && //主键不存在
							bet.getMasteridType() != 2) { //基础资料维度属性不是跨组织
							writeLog(formNumber, k, val.toString(), debugStr.toString());
						}
					}
				}
				
			}
			// Keeps the text after the first "__", for example "f__x" gives "x"; a key without
			// "__" raises ArrayIndexOutOfBoundsException here.
			key = subKey.split("__")[1];

			// 这里是一个ID对应一个数值或者字符串属性。 一个对应多个值，由于我们使用的存ID的方式，只会写入ID，所以不需要考虑这种情况。
			// 栏目id使用另一个属性存了。
			FlexProperty flexProperty = null;
			// A matching flex property on a FlexEntityType supplies the index directly; otherwise
			// the deprecated path resolves the index through FlexEntityMetaUtils.getFlexProperty
			// inside setPropId.
			if (entityType instanceof FlexEntityType) {
				List<FlexProperty> list = ((FlexEntityType)entityType).getFlexProperties();
				for(FlexProperty fp : list) {
					if (fp.getFlexField().equals(key)) {
						flexProperty = fp;
						break;
					}
				}
			}
			FlexData flexData;
			if(flexProperty != null) {
				// 给出栏目和资源信息
				flexData = new FlexData(flexProperty, val);
			} else {
				flexData = new FlexData();
				flexData.setPropId(key);
				flexData.setValue(val);
			}

			// 这里可以设置整数还是字符串
			if (prop.getPropertyType().equals(String.class)){
				flexData.setDbType(FlexFieldDataType.STRING);
			} else {
				flexData.setDbType(FlexFieldDataType.LONG);
			}
			flexDatas.add(flexData);
		}
	}
	
	/**
	 * 获取基础资料数据
	 */
	protected DynamicObject getBaseData(Object pkValue,
										BasedataEntityType bet) {
		// Reads one basedata record by primary key through the data manager for that type; the
		// caller treats a null result as an error.
		IDataManager dataManager = DataManagerUtils.getDataManager(bet);
		return (DynamicObject) dataManager.read(pkValue);
	}

	/**
	 * 是否走cache获取basedata
	 * @return true：走cache  false:根据id获取basedata
	 */
	protected boolean checkMasterID(String flexItem) {
        // The base version always returns true, so the cache path is used whenever the referenced
        // object is not loaded; subclasses receive the field key (subKey) and can override this.
        return true;
    }

	private boolean isEmpty(IDataEntityProperty prop, Object val) {
		// Strings count as empty when blank, and other types count as empty when equal to Long 0;
		// for those other types val must be non-null, because val.equals is called on it.
		return (prop.getPropertyType().equals(String.class) && StringUtils.isBlank(val)
				|| !prop.getPropertyType().equals(String.class) && val.equals(0L));
	}
	
	/**
	 * Builds a message from the form number, field, primary key, extra text and the full call
	 * stack, and inserts it into T_LOG_DEPLOY_HIS on the log route within a required transaction.
	 * A database failure is only logged, and the method then always throws KDBizException carrying
	 * the same text.
	 */
	private void writeLog(String number, 
	                      String flexField,
	                      String pk,
	                      String msg) {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		sb.append("number:").append(number).append("  flexField:").append(flexField);
		sb.append("   pk:").append(pk).append("         msg:").append(msg).append("       stack:");
		for (StackTraceElement stackTraceElement : stackTrace) {
			String className = stackTraceElement.getClassName();
			String methodName = stackTraceElement.getMethodName();
			sb.append(className).append(",").append(methodName).append(System.lineSeparator());
		}
				
		String sql = "insert into T_LOG_DEPLOY_HIS (FID, FPACKAGEID, FTYPE, FCATEGORY, FVER, FCONTENT) values (?, ?, ?, ?, ?, ?)";
		Object params[] = new Object[6];
		// FID
		params[0] = DB.genGlobalLongId();
		// FPACKAGEID
		params[1] = 1;
		// FTYPE
		params[2] = "3";
		// FCATEGORY
		params[3] = "a";
		// FVER
		params[4] = "0";
		// FCONTENT
		params[5] = sb.toString();

		try (TXHandle h = TX.required()){
			DB.execute(DBRoute.log, sql, params);
		}
        catch (Exception e) {
			log.error("log writing DB error", e);
		}
		throw new KDBizException(BosErrorCode.bOS,
		        String.format(ResManager.loadKDString("维度属性的基础资料类型与数据对应的基础资料类型不匹配，请联系开发商检查错误。%s",
		                "FlexEntireData_2", BOS_ENTITY_METADATA),
                sb));
	}
	
	/**
	 * Returns the cached string when it is non-blank, so an empty result is recomputed on every
	 * call.
	 */
	public String concatFlexData() {
		// 直接构造成重复的json字符串放入作为栏目+资源
		if (StringUtils.isNotBlank(strFlexData)) {
			return strFlexData;
		}

		// 要求拿到的栏目+资源在之前需要已经排好顺
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        boolean isEmpty = true;
		List<FlexProperty> flexProperties = new ArrayList<>();
		boolean duplicateKey = false;
		// 遍历填值
		for(FlexData flexData : flexDatas) {
			// Only values that are non-empty for their storage kind are written; LONG 0 and STRING
			// "" are left out, so data that is all empty yields "".
			if (flexData.isNotEmpty()){
				isEmpty = false;
				Object val = flexData.getValue();
				// 带出了原始自维度属性来源。
				if(val != null) {
					// The same propId appearing twice with non-empty values raises KDException,
					// listing every entry as propId:value.
					if (map.containsKey(flexData.getPropId())) {
						duplicateKey = true;
					}

					map.put(flexData.getPropId(), val);
					
					if (FlexEntityMetaUtils.isOutLog()) {
					    flexProperties.add(FlexEntityMetaUtils.getFlexProperty(flexData.getPropId()));
					}
				}
			}
		}

		if (duplicateKey){
			StringBuilder val = new StringBuilder();
			val.append("Duplicate Key(FlexDatas value={");
			// 遍历填值
			for(FlexData flexData : flexDatas) {
				val.append(flexData.getPropId()).append(":");
				val.append(flexData.getValue()).append(";");
			}
			val.append("})");

			throw new KDException(
                    BosErrorCode.bOS,
                    String.format(ResManager.loadKDString("FlexData类型转换错误。错误信息：%s",
                            "FlexEntireData_3", BOS_ENTITY_METADATA),
                            val));
		}

		if (!isEmpty) {
			// Checks that the indexes are non-decreasing against the previous one, starting from
			// 0. A drop is only written through outLog and does not stop serialization.
			if (FlexEntityMetaUtils.isOutLog()){
				// 带出了原始自维度属性来源，这里就可以做一些检查：是否存在错乱的顺序
				int index = 0;
				// 遍历flexProperties，判断栏目index是否是升序的
				for(FlexProperty flexProperty : flexProperties) {
					if (flexProperty.getIndex() < index) {
						StringBuilder sb = new StringBuilder();
						StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
						
						sb.setLength(0);
						try {
							sb.append("data:").append(JSONUtils.toString(map));
						} catch (IOException e) {
							throw new KDException(e,
									BosErrorCode.bOS,
									String.format(ResManager.loadKDString("FlexData类型转换错误。错误信息：%s",
											"FlexEntireData_3", BOS_ENTITY_METADATA),
										e.getMessage()));
						}

                        sb.append("stack:");
                        for (StackTraceElement stackTraceElement : stackTrace)
                        {
                            String className = stackTraceElement.getClassName();
                            String methodName = stackTraceElement.getMethodName();
                            sb.append("className = ").append(className).append(", methodName = ").append(methodName).append(System.lineSeparator());
                        }

						FlexEntityMetaUtils.outLog("FlexEntireData", "concatFlexData", String.format("flex Error: index error. %s", sb.toString()));
					}
					index = flexProperty.getIndex();
				}
			}
		}
		
		if (isEmpty) { //空json
            strFlexData = "";
        }
        else {
            try {
                // LinkedHashMap keeps the list order, so for example entries x=5 then y="a" give
                // {"x":5,"y":"a"}.
                strFlexData = JSONUtils.toString(map);
            } catch (IOException e) {
                throw new KDException(e,
                        BosErrorCode.bOS,
                        String.format(ResManager.loadKDString("FlexData类型转换错误。错误信息：%s",
                                "FlexEntireData_3", BOS_ENTITY_METADATA),
                                e.getMessage()));
            }
        }

		return strFlexData;
	}
	
	/**
	 * 获取维度属性值
	 * 一般用在跟basedata对应的维度
	 */
	public Map<String, Object> getFlexValue() {
		// Unlike concatFlexData, every entry is included, even null or empty values, and a later
		// duplicate propId overwrites an earlier one.
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		// 遍历填值
		for(FlexData flexData : flexDatas) {
		    map.put(flexData.getPropId(), flexData.getValue());
		}
		return map;
	}

	/**
	 * 栏目id以及维度属性数据，横向资源
	 *
	 */
    public class FlexData{
		private long id;
		//栏目下标排序字段，因为Json是无序的
		private int index;
    	private String propId;
    	private Object value;
    	private FlexFieldDataType dbType;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getPropId() {
    		return propId;
    	}
    	
    	@Deprecated
		public void setPropId(String propId) {
    		setPropId1(propId);
    	}

		/**
		 * The index is looked up from FlexEntityMetaUtils only while it is still 0, so an index
		 * that was already set is kept.
		 */
		private void setPropId1(String propId) {
			this.propId = propId;
			if (index == 0) {
				//维度属性字段会存字段ID，这个需要兼容使用字段存FLEX字段ID，暂时先兼容着
				FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(this.propId);
				index = fp.getIndex();
			}
		}

		public Object getValue() {
    		return value;
    	}
    	public void setValue(Object value){
    		this.value = value;
    	}

		public FlexFieldDataType getDbType() {
			return dbType;
		}

		public void setDbType(FlexFieldDataType dbType) {
			this.dbType = dbType;
		}

        @Deprecated
        public FlexData() {
        }

		public FlexData(String propId, Object value){
			setPropId1(propId);
			this.value = value;
		}
		
		/**
		 * Takes the index straight from the property, with no lookup.
		 */
		public FlexData(FlexProperty flexProperty, Object value){
			this.propId = flexProperty.getFlexField();
			this.index = flexProperty.getIndex();
			this.value = value;
		}

		/**
		 * Only a Long 0 counts as empty for LONG, because equals(0L) is false for an Integer 0.
		 */
		public boolean isNotEmpty()
		{
			// dbType must be set first; with null dbType or a null value this returns false.
			return value != null && ((dbType == FlexFieldDataType.LONG && !value.equals(0L)) || (dbType == FlexFieldDataType.STRING && !StringUtils.isEmpty(value.toString())));
		}
    };

    /**
     * Storage kind chosen in setFlexData from the property's Java type.
     */
    public enum FlexFieldDataType {
		LONG, STRING
	}

}
