package kd.hr.hbp.common.model.complexobj.labelandreport;

/**
 * Stand-in for the host platform: one join condition between two entities.
 */
public class JoinConditionBo {

    private String leftProp;
    private String compareType;
    private String rightProp;
    private String rightPropType;
    private String rightPropVal;
    private String logicType;

    public String getLeftProp() {
        return leftProp;
    }

    public void setLeftProp(String leftProp) {
        this.leftProp = leftProp;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getRightProp() {
        return rightProp;
    }

    public void setRightProp(String rightProp) {
        this.rightProp = rightProp;
    }

    public String getRightPropType() {
        return rightPropType;
    }

    public void setRightPropType(String rightPropType) {
        this.rightPropType = rightPropType;
    }

    public String getRightPropVal() {
        return rightPropVal;
    }

    public void setRightPropVal(String rightPropVal) {
        this.rightPropVal = rightPropVal;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }
}
