package kd.hr.hbp.common.model.complexobj;

/**
 * Stand-in for the host platform: the value types of a field.
 */
public enum DataTypeEnum {
    BIGDECIMAL("bigdecimal"),
    INTEGER("integer"),
    LONG("long"),
    DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }
}
