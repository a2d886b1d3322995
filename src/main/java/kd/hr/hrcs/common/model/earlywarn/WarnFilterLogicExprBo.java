/*
 * Holds one condition key, such as T01, that a logic expression string may use.
 */
package kd.hr.hrcs.common.model.earlywarn;

/**
 * 条件逻辑表达式中的条件标识，如 T01
 */
public class WarnFilterLogicExprBo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
