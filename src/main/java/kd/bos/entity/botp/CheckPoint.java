package kd.bos.entity.botp;

import kd.sdk.annotation.SdkPublic;

/**
 * Where a check message comes from: a description and its position in the checked tree as a
 * sequence per level (e.g. [1, 3] is the third item under the first). Messages are sorted by it.
 */
@SdkPublic
public class CheckPoint {
    private final int[] seqArray;
    private final String description;

    public CheckPoint(int[] seqArray, String description) {
        // The array is held as given, not copied, so later changes to it move the point.
        this.seqArray = seqArray;
        this.description = description;
    }

    public int[] getSeqArray() {
        return seqArray;
    }

    @Override
    public String toString() {
        // A null description prints as an empty string, never "null".
        return description == null ? "" : description;
    }
}
