/*
 * Serializable default analysis template with no fields but its serial version id.
 */
package kd.bos.entity.qing.model;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 轻分析默认方案模板；新建的模板为空（不预置方案）。
 */
@SdkPublic
public class Template implements Serializable {

    private static final long serialVersionUID = 4436152890145921872L;
}
