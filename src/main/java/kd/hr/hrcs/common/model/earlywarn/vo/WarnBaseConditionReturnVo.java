/*
 * Mirrors a scheme's basecondition JSON: the base conditions, the list of condition keys, and the
 * logic expression text that combines them, such as T01 AND ( T02 OR T03 ). SerializationUtils
 * fills it in WarnSchemeService, which reads only baseConditionBos; the scheme save tests send all
 * three parts.
 */
package kd.hr.hrcs.common.model.earlywarn.vo;

import java.util.List;

import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnFilterLogicExprBo;

/**
 * 预警方案的基础条件（方案 basecondition JSON）
 */
public class WarnBaseConditionReturnVo {

    private List<WarnBaseConditionBo> baseConditionBos;
    private List<WarnFilterLogicExprBo> logicExpressList;
    private String logicExpressStr;

    public List<WarnBaseConditionBo> getBaseConditionBos() {
        return baseConditionBos;
    }

    public void setBaseConditionBos(List<WarnBaseConditionBo> baseConditionBos) {
        this.baseConditionBos = baseConditionBos;
    }

    public List<WarnFilterLogicExprBo> getLogicExpressList() {
        return logicExpressList;
    }

    public void setLogicExpressList(List<WarnFilterLogicExprBo> logicExpressList) {
        this.logicExpressList = logicExpressList;
    }

    public String getLogicExpressStr() {
        return logicExpressStr;
    }

    public void setLogicExpressStr(String logicExpressStr) {
        this.logicExpressStr = logicExpressStr;
    }
}
