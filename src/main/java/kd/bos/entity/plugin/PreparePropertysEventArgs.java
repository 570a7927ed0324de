package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 准备字段事件参数：plug-ins add the keys of the fields the operation must load.
 */
@SdkPublic
public class PreparePropertysEventArgs {

    /**
     * Final and handed out live: plug-ins add their keys to this very list, which starts empty.
     */
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
