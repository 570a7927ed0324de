/*
 * Serializable page of analysis data with no fields but its serial version id.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 轻分析数据（一页）。
 */
@SdkPublic
public class QingData implements Serializable {

    private static final long serialVersionUID = -2312146658931346123L;
}
