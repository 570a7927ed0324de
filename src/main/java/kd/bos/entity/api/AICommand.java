/*
 * Holds one command request as a plain mutable bean: an app id, task id, command text, token, open
 * id and a parameter map, each stored by its setter and returned by its getter as given, with no
 * checks.
 */
package kd.bos.entity.api;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AICommand {

    private String app;
    private String taskId;
    private String cmd;
    private String token;
    private String openid;

    /**
     * setParameter keeps the caller's map reference, so later changes the caller makes to that map
     * show through getParameter.
     */
    private Map<String,Object> param;

    public void setAppId(String appid) {
        this.app = appid;
    }

    public String getAppId() {
        return app;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setCommand(String command) {
        this.cmd = command;
    }

    public String getCommand() {
        return cmd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setOpenId(String openid) {
        this.openid = openid;
    }

    public String getOpenId() {
        return openid;
    }

    public void setParameter(Map<String,Object> param) {
        this.param = param;
    }

    public Map<String, Object> getParameter() {
        return param;
    }

}
