// Stand-in for the host platform: a validation or operation message about one bill.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

/**
 * Keeps only the pk, title, message and level; the bill number, indexes and error code it is given
 * are dropped, though the platform's class keeps them.
 */
public class ValidationErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final String title;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String billNo, Object pkValue, int dataEntityIndex, int rowIndex,
                               String errorCode, String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return message;
    }
}
