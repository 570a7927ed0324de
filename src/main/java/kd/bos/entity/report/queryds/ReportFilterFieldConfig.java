package kd.bos.entity.report.queryds;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 过滤面板多语字段的语言配置, carried by ReportQueryParam. This module uses only its type.
 */
@SdkPublic
public class ReportFilterFieldConfig implements Serializable {

    private static final long serialVersionUID = -851064907254936925L;
}
