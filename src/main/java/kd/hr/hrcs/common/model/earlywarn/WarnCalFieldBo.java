/*
 * Holds one calculated field's number and name plus a selected flag. WarnCalcFieldService copies
 * number and name into hrcs_warncalfield rows, and the scene save tests send selected as false to
 * drop the field.
 */
package kd.hr.hrcs.common.model.earlywarn;

/**
 * 计算字段，由选项变量 calculateFields 填充
 */
public class WarnCalFieldBo {

    private String fieldNumber;
    private String fieldName;
    private boolean selected;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
