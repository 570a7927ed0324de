/*
 * Records one plug-in of a query scheme by name and status, both plain strings exposed as simple
 * properties, with an id that is generated on first read when blank.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案插件字段
 *
 */
@SdkPublic
public class QueryPlugInField implements Serializable {

    private static final long serialVersionUID = 8500698689760554616L;

    String pluginName;

    private String id;

    String pluginStatus;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // When the id is blank, a new global long id is generated, stored as decimal text and
        // returned on every later call.
        if (StringUtils.isBlank(id)) {
            this.id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    @SimplePropertyAttribute
    public String getPluginStatus() {
        return pluginStatus;
    }

    public void setPluginStatus(String plugin_status) {
        this.pluginStatus = plugin_status;
    }

}
