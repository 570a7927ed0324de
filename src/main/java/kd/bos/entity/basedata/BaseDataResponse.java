package kd.bos.entity.basedata;

import java.io.Serializable;

/**
 * Answer of a base data service call: whether it succeeded, and its data.
 */
public class BaseDataResponse implements Serializable {
    private static final long serialVersionUID = 2911093357408466125L;
    /**
     * Both fields are final, so a response never changes after construction; data may be null.
     */
    private final boolean success;
    private final Object data;

    public BaseDataResponse(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
