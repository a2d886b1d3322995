package kd.hr.hbp.common.model.complexobj;

/**
 * Stand-in for the host platform: the control types of a field.
 */
public enum FieldControlType {
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
