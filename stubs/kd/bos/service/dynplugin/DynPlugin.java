// Stand-in for the platform's dynamic plugin record: the event method it is bound to and its class.
package kd.bos.service.dynplugin;

import java.io.Serializable;

public class DynPlugin implements Serializable {
    private static final long serialVersionUID = 1L;
    private String eventmethod;
    private String className;

    public DynPlugin() {
    }

    public DynPlugin(String eventmethod, String className) {
        this.eventmethod = eventmethod;
        this.className = className;
    }

    public String getEventmethod() {
        return eventmethod;
    }

    public void setEventmethod(String eventmethod) {
        this.eventmethod = eventmethod;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
