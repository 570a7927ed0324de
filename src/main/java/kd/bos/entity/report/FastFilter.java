package kd.bos.entity.report;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 报表快速过滤, carried by FilterInfo (setFastFilter/getFastFilter). This module uses only its type.
 */
@SdkPublic
public class FastFilter implements Serializable {

    private static final long serialVersionUID = 2794506112983470117L;
}
