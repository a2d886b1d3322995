package kd.hr.hbp.common.enums;

/**
 * Stand-in for the host platform: the compare operators of an HR filter, and whether each needs
 * a value.
 */
public enum FilterOperatorEnum {
    EQUAL("=", true),
    NOT_EQUAL("!=", true),
    GREATER(">", true),
    GREATER_EQUAL(">=", true),
    LESS("<", true),
    LESS_EQUAL("<=", true),
    IN("in", true),
    NOT_IN("not in", true),
    LIKE("like", true),
    NOT_LIKE("not like", true),
    IS_NULL("is null", false),
    IS_NOT_NULL("is not null", false);

    private final String operator;
    private final boolean needValue;

    FilterOperatorEnum(String operator, boolean needValue) {
        this.operator = operator;
        this.needValue = needValue;
    }

    /** The operator of this text, or null. */
    public static FilterOperatorEnum getEnum(String operator) {
        for (FilterOperatorEnum value : values()) {
            if (value.operator.equalsIgnoreCase(operator.trim())) {
                return value;
            }
        }
        return null;
    }

    public boolean isNeedValue() {
        return needValue;
    }
}
