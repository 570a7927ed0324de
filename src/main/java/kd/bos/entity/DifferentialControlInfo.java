/*
 * Holds one field's control settings: a must-input flag, a default value, and per-status visible
 * and lock flags, plus the field identifiers. Once setLocalCache(true) is called, every setter and
 * add method goes through checkLocalCache and throws KDException. Status lookups lowercase the
 * status, and the exact string "ADDNEW" falls back to the "new" key. getLockValue and
 * getVisibleValueInner OR the true statuses into bitmasks using the static status-to-bit tables.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DifferentialControlInfo implements Serializable{
	private static final long serialVersionUID = 7344193887611901755L;
	
	/**
	 * A Boolean so that null means never set, which is what isMustInput returns before
	 * setMustInput is called.
	 */
	private Boolean mustInput;
	private Map<String, Boolean> visible;
	private Map<String, Boolean> lock;
	private String fieldKey;
	private String defaultValue;
	private boolean localCache = false;
	private String fieldId;
	private String entityFieldKey;
	
	/**
	 * new, edit, view, init, submit and audit take the six bits 1 to 32, so all six OR to 63.
	 */
	private static Map<String, Integer> mapLock = new HashMap<>(7);
	/**
	 * Besides the six status bits, "default" shares bit 1 with "new" and "lookup" shares bit 2
	 * with "edit".
	 */
	private static Map<String, Integer> mapVis  = new HashMap<>(11);
	private final static String DEFAULT = "default";
	static
	{
        mapVis.put("new", 1);
        mapVis.put("edit", 2);
        mapVis.put( "view", 4);
        mapVis.put( "init", 8);
        mapVis.put( "submit", 16);
        mapVis.put( "audit", 32);
        mapVis.put(DEFAULT, 1);
        mapVis.put("lookup", 2);
        
        mapLock.put( "new", 1);
        mapLock.put( "edit", 2);
        mapLock.put( "view", 4);
        mapLock.put( "init", 8);
        mapLock.put( "submit", 16);
        mapLock.put( "audit", 32);
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		checkLocalCache();
		this.defaultValue = defaultValue;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		checkLocalCache();
		this.fieldKey = fieldKey;
	}

	public DifferentialControlInfo(){
		visible = new HashMap<>(5);
		lock = new HashMap<>(5);
	}
	
	public Boolean isMustInput() {
		return mustInput;
	}
	public void setMustInput(boolean mustInput) {
		checkLocalCache();
		this.mustInput = mustInput;
	}
	public Map<String, Boolean> getVisible() {
		return visible;
	}
	public void setVisible(Map<String, Boolean> visible) {
		checkLocalCache();
		this.visible = visible;
	}
	public Map<String, Boolean> getLock() {
		return lock;
	}
	public void setLock(Map<String, Boolean> lock) {
		checkLocalCache();
		this.lock = lock;
	}
	public void addVisible(String status,boolean visible) {
		checkLocalCache();
		this.visible.put(status, visible);
	}
	public void addLock(String status,boolean visible) {
		checkLocalCache();
		this.lock.put(status, visible);
	}
	/**
	 * Example: "EDIT" reads the "edit" key. "ADDNEW" reads "addnew" and, if that is absent, "new",
	 * but "AddNew" gets no fallback and returns null. A null status throws on toLowerCase.
	 */
	public Boolean isLock(String status){
		Boolean isLock = null;
		String statusLowCase = status.toLowerCase();
		if (lock.containsKey(statusLowCase)) {
			isLock = lock.get(statusLowCase);
		}else if(status.equals("ADDNEW")&&lock.containsKey("new")){
			isLock = lock.get("new");
		}
		return isLock;
	}
	/**
	 * Same lookup rules as isLock, applied to the visible map; null means no setting for that
	 * status.
	 */
	public Boolean isVisible(String status) {
		Boolean isVisible = null;
		String statusLowCase = status.toLowerCase();
		if (visible.containsKey(statusLowCase)) {
			isVisible = visible.get(statusLowCase);
		}else if(status.equals("ADDNEW")&&visible.containsKey("new")){
			isVisible = visible.get("new");
		}
		return isVisible;
	}

	public boolean isLocalCache() {
		return this.localCache;
	}

	public void setLocalCache(boolean localCache) {
		this.localCache = localCache;
	}

	/**
	 * Guards every mutator, so a cached instance is read-only through its setters.
	 */
	private void checkLocalCache() {
		if (this.localCache) {
			throw new KDException(new ErrorCode("DifferentialControlInfo_01","DifferentialControlInfo is in local cache, could't be modify."), new Object[0]);
		}
	}

	public String getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(String fieldId) {
		checkLocalCache();
		this.fieldId = fieldId;
	}

	public String getEntityFieldKey() {
		return this.entityFieldKey;
	}

	public void setEntityFieldKey(String entityFieldKey) {
		checkLocalCache();
		this.entityFieldKey = entityFieldKey;
	}
	 public int getLockValue()
	  {
	    // With no lock map the result is 4, the view bit alone.
	    if (getLock() == null) return mapLock.get("view").intValue();
	 
	    int ret = 0;
	    for (Map.Entry<String,Boolean> lock : getLock().entrySet())
	    {
	      if (lock.getValue().booleanValue()) {
	        // Any locked status also sets the view bit, e.g. {edit:true} gives 2|4 = 6. A key
	        // missing from mapLock throws on unboxing.
	        ret = ret | mapLock.get(lock.getKey()).intValue() | mapLock.get( "view").intValue();
	      }
	    }
	    return ret;
	  }
	  
	  /**
	   * Example: {default:true, edit:true, view:false} joins to "default,edit" (order follows the
	   * HashMap). Because "default" is present, ",init" is added, giving 1|2|8 = 11. A null map
	   * gives 63, no true entry gives 0, and a key missing from mapVis throws on unboxing.
	   */
	  public int getVisibleValueInner(){
		  if (getVisible() == null) return 63;

		    StringBuilder visibleBuilder = new StringBuilder();
		    String visible = "";
		    for (Map.Entry<String,Boolean> visibleMap : getVisible().entrySet())
		    {
		      if (visibleMap.getValue().booleanValue()) {
		        visibleBuilder.append(visibleMap.getKey()).append(",");
		      }
		    }
		    visible = visibleBuilder.toString();
		    // Drops the trailing comma left by the join loop.
		    if (visible.contains(","))
		      visible = visible.substring(0, visible.length() - 1);
		    // These contains checks match substrings of the joined string, not whole keys.
		    if ((visible.contains(DEFAULT)) || (visible.contains("lookup")))
		      visible = (StringUtils.isNotBlank(visible)) && (!visible.contains("init")) ? visible + ",init" : visible;
		    if (StringUtils.isEmpty(visible))
		      return 0;
		    String[] vs = visible.split(","); 
		    int ret = 0;
		    for (String v : vs) {
		      ret |= mapVis.get(v).intValue();
		    }
		  return ret;
	  }
}
