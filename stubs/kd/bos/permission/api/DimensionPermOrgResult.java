// Stand-in for the permission service's per-dimension answer; the main dimension holds the permitted objects.
package kd.bos.permission.api;

public class DimensionPermOrgResult {

    private final HasPermOrgResult mainDimension;

    public DimensionPermOrgResult(HasPermOrgResult mainDimension) {
        this.mainDimension = mainDimension;
    }

    public HasPermOrgResult getMainDimension() {
        return mainDimension;
    }
}
