// Stand-in for the flow service API: the result of a flow run.
package kd.bos.kflow.api;

public class ServiceResult {

    private boolean success;
    private int errorCode;
    private Throwable error;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /** A flow run here returns no data: null. */
    public String getDataType() {
        return null;
    }

    public Object getData() {
        return null;
    }

    @Override
    public String toString() {
        return "ServiceResult{success=" + success + ", errorCode=" + errorCode + ", error=" + error + "}";
    }
}
