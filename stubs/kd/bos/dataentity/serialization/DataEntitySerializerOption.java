// Stand-in for the platform's data-entity layer: options of DataEntitySerializer.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
    private boolean includeIndex;

    /** With true, each row is written with its index in the collection ("_Index_"). */
    public boolean isIncludeIndex() {
        return includeIndex;
    }

    public void setIncludeIndex(boolean includeIndex) {
        this.includeIndex = includeIndex;
    }
}
