package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

/**
 * 输入值类型
 * 
 */
@SdkPublic
public enum CompareInputType {
	/** 整型 */
	INTEGER;
}
