// Stand-in for the platform's runtime flex metadata service: names the class that builds runtime flex
// metadata, as a caller set it (null until set).
package kd.bos.service.metadata;

public class RuntimeFlexMetaService {
    private volatile String runtimeFlexMetaClassName;

    public String getRuntimeFlexMetaClassName() {
        return runtimeFlexMetaClassName;
    }

    public void setRuntimeFlexMetaClassName(String className) {
        this.runtimeFlexMetaClassName = className;
    }
}
