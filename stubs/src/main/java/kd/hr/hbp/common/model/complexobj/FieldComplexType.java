package kd.hr.hbp.common.model.complexobj;

/**
 * Stand-in for the host platform: the complex types of a field.
 */
public enum FieldComplexType {
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata"),
    ADMIN_ORG("adminorg");

    private final String value;

    FieldComplexType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
