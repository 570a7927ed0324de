// Stand-in for the platform's runtime flex metadata service: names the class that builds runtime flex
// metadata (RuntimeFlexMeta beside it).
package kd.bos.service.metadata;

public class RuntimeFlexMetaService {
    public String getRuntimeFlexMetaClassName() {
        return RuntimeFlexMeta.class.getName();
    }
}
