/*
 * Appends a stack trace to info log messages, but only when a tenant-level boolean property is
 * true. The trace can be narrowed to classes and methods listed in a JSON tenant property. The
 * flag and the class map are static, so every instance shares them. Each is loaded lazily from the
 * current request's tenant on first use and reloaded by the configuration listeners registered in
 * the static block. info checks the flag first, then traceStack decides from the instance's
 * className whether a trace is added.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class DebugLog {
	static final String OUTLOG_METHOD_PROP = "debuglog.out.method";
	static final String OUTLOG_STACK_PROP = "debuglog.out.stack";
	static Log logger = LogFactory.getLog(DebugLog.class);
	/**
	 * Null means not yet loaded. It stays null while the request tenant is blank, and then
	 * getOutStackLog answers false and retries on the next call.
	 */
	static Boolean outStackLog = null;
	/**
	 * Maps class name to method names, and an empty list means every method of that class is
	 * traced. It stays null if the tenant is blank, and a failed parse keeps the previous value.
	 */
	static Map<String, List<String>> outLogClassMap;

	private String className;

	static {
		// Both listeners reload from whatever tenant is on the calling request's context. The
		// reloaded value replaces the static copy that every instance and tenant in this class
		// loader shares.
		ConfigurationUtil.observeChange(OUTLOG_STACK_PROP, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				initOutStackLog();
			}
		});
		ConfigurationUtil.observeChange(OUTLOG_METHOD_PROP, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				initOutLogClass();
			}
		});
	}

	DebugLog(String className) {
		this.className = className;
	}

	/**
	 * When the flag is off the message is dropped entirely, not logged plainly. An exception while
	 * building the trace falls back to logging the message as it stands.
	 */
	void info(String methodName, String msg) {
		try {
			if (!getOutStackLog())
				return;
			msg += traceStack(methodName);
			logger.info(msg);
		} catch (Exception e) {
			logger.info(msg);
		}
	}

	/**
	 * Same flow as the two-argument form, with the arguments passed through to the logger's
	 * placeholder formatting.
	 */
	void info(String methodName, String msg, Object... arguments) {
		try {
			if (!getOutStackLog())
				return;
			msg += traceStack(methodName);
			logger.info(msg, arguments);
		} catch (Exception e) {
			logger.info(msg, arguments);
		}
	}

	/**
	 * Example: with map {"kd.X":["save"]} and className "kd.X", methodName "save" gets a trace and
	 * "load" gets "". With {"kd.X":[]} every method is traced, and a class absent from the map
	 * gets "". Each frame is written as "class,method" on its own line, including the frames of
	 * getStackTrace and this class.
	 */
	private String traceStack(String methodName) {
		if (className == null)
			return "";
		Map<String, List<String>> stackTraceClassMap = getOutLogClassMap();
		if (stackTraceClassMap == null)
			return "";
		List<String> list = stackTraceClassMap.get(className);
		if (list == null)
			return "";
		if (list.size() > 0) {
			if (!list.contains(methodName))
				return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(System.lineSeparator()).append(" StackTrace:").append(System.lineSeparator());
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			String stackClassName = stackTraceElement.getClassName();
			String stackMethodName = stackTraceElement.getMethodName();
			sb.append(stackClassName).append(",").append(stackMethodName).append(System.lineSeparator());
		}
		return sb.toString();
	}

	private Map<String, List<String>> getOutLogClassMap() {
		if (outLogClassMap == null)
			initOutLogClass();
		return outLogClassMap;
	}

	private boolean getOutStackLog() {
		if (outStackLog == null)
			initOutStackLog();
		if (outStackLog == null)
			return false;
		return outStackLog;
	}

	/**
	 * A blank tenant leaves the map untouched, and a blank property yields an empty map that
	 * matches no class. A parse failure is logged and keeps the old map.
	 */
	private static void initOutLogClass() {
		String tenantId = RequestContext.get().getTenantId();
		if (StringUtils.isNotBlank(tenantId)) {
			try {
				String stackClass = SystemPropertyUtils.getProptyByTenant(OUTLOG_METHOD_PROP, tenantId);
				if (StringUtils.isNotBlank(stackClass)) {
					outLogClassMap = (Map) SerializationUtils.fromJsonString(stackClass, Map.class);
				} else {
					outLogClassMap = new HashMap(0);
				}
			} catch (Exception e) {
				logger.error("取租户参数{}错误。tenantid:" + tenantId, OUTLOG_METHOD_PROP, e);
			}
		}
	}

	private static void initOutStackLog() {
		String tenantId = RequestContext.get().getTenantId();
		if (StringUtils.isNotBlank(tenantId)) {
			// parseBoolean yields true only for "true" in any case, so a missing or other value
			// turns traces off.
			outStackLog = Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant(OUTLOG_STACK_PROP, tenantId));
		} else {
			logger.error("当前租户为空。");
		}
	}
}
