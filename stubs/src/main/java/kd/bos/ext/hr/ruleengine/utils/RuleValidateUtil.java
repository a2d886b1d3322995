package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.hr.hbp.common.enums.FilterOperatorEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Stand-in for the HR rule engine's condition check. A condition is JSON such as
 * {"conditions":[{"field":"a.age","operator":"&gt;","value":"30"}]}.
 */
public final class RuleValidateUtil {

    private RuleValidateUtil() {
    }

    /** With checkValue, a condition whose operator needs a value must have one. */
    public static RuleValidateInfo validCondition(String condition, boolean checkValue) {
        RuleValidateInfo info = new RuleValidateInfo();
        JSONArray conditions;
        try {
            conditions = JSON.parseObject(condition).getJSONArray("conditions");
        } catch (RuntimeException exception) {
            conditions = null;
        }
        if (conditions == null) {
            info.getMsgList().add("条件格式错误，无法解析。");
            return info;
        }
        for (int index = 0; index < conditions.size(); index++) {
            JSONObject item = conditions.getJSONObject(index);
            String field = item.getString("field");
            String operator = item.getString("operator");
            FilterOperatorEnum operatorEnum = operator == null ? null : FilterOperatorEnum.getEnum(operator);
            if (HRStringUtils.isEmpty(field)) {
                info.getMsgList().add("第" + (index + 1) + "个条件缺少字段。");
            } else if (operatorEnum == null) {
                info.getMsgList().add("条件“" + field + "”的比较符“" + operator + "”无效。");
            } else if (checkValue && operatorEnum.isNeedValue() && HRStringUtils.isEmpty(item.getString("value"))) {
                info.getMsgList().add("条件“" + field + "”缺少值。");
            }
        }
        return info;
    }
}
