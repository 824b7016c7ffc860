// Stand-in for the host platform: a push's result, the new target bills' ids or why it failed.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class ConvertOperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> targetBillIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /** Marks the push failed with its reason. */
    public void fail(String message) {
        this.success = false;
        this.message = message;
    }

    public List<Object> getTargetBillIds() {
        return targetBillIds;
    }
}
