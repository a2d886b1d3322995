/*
 * Carries one base condition of a warn scheme. It inherits the common-condition key, label and
 * required flag, and adds the operator, value type, chosen value and its display name, optional
 * range, complex and control types, and the field alias. Instances are filled from the
 * basecondition JSON through WarnBaseConditionReturnVo. WarnSchemeService reads only fieldAlias
 * from them, to find which scene fields a scheme uses.
 */
package kd.hr.hrcs.common.model.earlywarn;

/**
 * 预警方案选用的基础条件
 */
public class WarnBaseConditionBo extends WarnCommonConditionBo {

    private String operator;
    private String valueType;
    private String selectValue;
    private String selectValueName;
    /**
     * The scheme save tests write this as comma-separated text: 18,60 as low and high bounds for
     * numbers or dates, or a,b,c as the allowed options for strings.
     */
    private String optionalRange;
    private String complexType;
    private String controlType;
    private String fieldAlias;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public String getSelectValueName() {
        return selectValueName;
    }

    public void setSelectValueName(String selectValueName) {
        this.selectValueName = selectValueName;
    }

    public String getOptionalRange() {
        return optionalRange;
    }

    public void setOptionalRange(String optionalRange) {
        this.optionalRange = optionalRange;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
