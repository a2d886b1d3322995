package kd.bos.entity.validate;

/**
 * Stand-in for the host platform: one validation error of a data entity.
 */
public class ValidationErrorInfo {

    private String fieldKey;
    private final Object pkValue;
    private final int dataEntityIndex;
    private final int rowIndex;
    private int subRowIndex;
    private final String errorCode;
    private final String title;
    private final String message;
    private final ErrorLevel level;
    private String entityKey;

    public ValidationErrorInfo(String fieldKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.fieldKey = fieldKey;
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.errorCode = errorCode;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    /**
     * Only the message can be read back in this stub; the host platform's class also exposes the
     * key, primary key, indexes, title and level through getters.
     */
    public String getMessage() {
        return message;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setSubRowIndex(int subRowIndex) {
        this.subRowIndex = subRowIndex;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
}
