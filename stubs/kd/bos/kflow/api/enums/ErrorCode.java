// Stand-in for the flow service API: error codes of a flow run.
package kd.bos.kflow.api.enums;

public enum ErrorCode {
    /** A parameter the flow needs was not given. */
    NoSuchParam(1),
    /** No flow is known by the given id. */
    NoSuchFlow(2);

    private final int codeNum;

    ErrorCode(int codeNum) {
        this.codeNum = codeNum;
    }

    public int getCodeNum() {
        return codeNum;
    }
}
