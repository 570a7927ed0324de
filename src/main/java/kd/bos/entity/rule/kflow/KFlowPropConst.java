/*
 * Holds the property names used as keys when reading flow rule settings from extension properties
 * and in the attribute annotations on the rule getters.
 */
package kd.bos.entity.rule.kflow;

public class KFlowPropConst {
	public static final String KF_ID="KFId";
	public static final String REF_ID="RefId";
	public static final String TRIGGER_TIME="TriggerTime";
	public static final String SCENE="Scene";
	public static final String OBJECT_ID="ObjectId";
	public static final String BIZ_APP_ID="BizAppId";
	public static final String RULE_TYPE="RuleType";
	public static final String EVENT="Event";
}
