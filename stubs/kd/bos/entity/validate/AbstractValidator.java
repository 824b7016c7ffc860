// Stand-in for the host platform: the base of a validator. The operation pipeline hands it the
// operation key and the bills, runs it and takes its error messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private String operateKey;
    private ExtendedDataEntity[] dataEntities;
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public abstract void validate();

    /** Runs the validator on the bills and returns its errors. */
    public List<ValidationErrorInfo> run(String operateKey, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        validate();
        return errors;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new ValidationErrorInfo("", dataEntity.getDataEntity().getPkValue(), 0, 0, "", "", message, ErrorLevel.Error));
    }
}
