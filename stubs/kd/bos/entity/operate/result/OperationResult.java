// Stand-in for the host platform: an operation's result. It fails when it is set to fail or holds
// an Error-level message; Warnings leave it successful.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<IOperateInfo> infos = new ArrayList<>();

    public boolean isSuccess() {
        return success && infos.stream().noneMatch(info -> info.getLevel() == ErrorLevel.Error);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return infos;
    }

    public void addErrorInfo(IOperateInfo info) {
        infos.add(info);
    }

    public InteractionContext getInteractionContext() {
        return null;
    }
}
