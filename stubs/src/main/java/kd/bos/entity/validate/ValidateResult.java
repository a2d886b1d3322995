package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: the errors that one validator found.
 */
public class ValidateResult {

    private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>();

    public void addErrorInfo(ValidationErrorInfo info) {
        allErrorInfo.add(info);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
