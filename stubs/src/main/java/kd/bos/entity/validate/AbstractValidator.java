package kd.bos.entity.validate;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the host platform: a validator of an operation. A data entity with an error is
 * left out of the operation.
 */
public abstract class AbstractValidator {

    protected ValidateResult validateResult = new ValidateResult();
    private final Set<ExtendedDataEntity> falseDataEntities = new LinkedHashSet<>();
    private String entityKey;
    private String operateKey;
    private String operationName;
    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;

    /** Called by the operation before validate. */
    public void initialize(String entityKey, String operateKey, String operationName,
                           ExtendedDataEntity[] dataEntities, OperateOption option) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.dataEntities = dataEntities;
        this.option = option;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public Set<ExtendedDataEntity> getFalseDataEntities() {
        return falseDataEntities;
    }

    /** Whether a message starts with the bill's number. */
    public boolean isAddBillNoForContent() {
        return true;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        // This stub always reads the bill number from the property "number", while the host
        // platform takes it from the bill-number field that the entity's metadata names.
        String billNo = dataEntity.getDataEntity().getString("number");
        if (isAddBillNoForContent() && billNo != null && !billNo.isEmpty()) {
            message = billNo + "：" + message;
        }
        validateResult.addErrorInfo(new ValidationErrorInfo(null, dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(),
                dataEntity.getRowIndex(), null, operationName, message, ErrorLevel.Error));
        falseDataEntities.add(dataEntity);
    }
}
