/*
 * Saves warn schemes on scene 100 through OperationRunner and checks the receiver rule, the base
 * conditions and their logic expression. The store gives the scene four common conditions, with
 * age and hiredate required. save builds one scheme with its receiver in the named entry and a
 * basecondition JSON holding the given conditions, the expression and keys T01 to T03. Each case
 * compares the full ordered message list, so one request shows several failures together.
 */
package kd.hr.hrcs.opplugin.validator.earlywarn.scheme;

import static kd.hr.hrcs.Operations.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.OperationRunner;
import kd.hr.hrcs.Operations;

import org.junit.jupiter.api.Test;

/**
 * Save of a warn scheme: WarnReceiverSaveOp and WarnSchemeBaseConditionValidator.
 */
class WarnSchemeSaveTest {

    /** Scene 100: age and hiredate are required common conditions, dept and status optional. */
    private static final String STORE = "{\"hrcs_warnscene\": [{\"id\": 100, \"commoncondition\": \"["
            + "{\\\"ruleValueUnique\\\": \\\"age\\\", \\\"name\\\": {\\\"zh_CN\\\": \\\"年龄\\\"}, \\\"mustInput\\\": true},"
            + "{\\\"ruleValueUnique\\\": \\\"hiredate\\\", \\\"name\\\": {\\\"zh_CN\\\": \\\"入职日期\\\"}, \\\"mustInput\\\": true},"
            + "{\\\"ruleValueUnique\\\": \\\"dept\\\", \\\"name\\\": {\\\"zh_CN\\\": \\\"部门\\\"}},"
            + "{\\\"ruleValueUnique\\\": \\\"status\\\", \\\"name\\\": {\\\"zh_CN\\\": \\\"状态\\\"}}]\"}]}";

    /**
     * Valid required conditions with values inside their ranges, used wherever a case needs the
     * required pair present.
     */
    private static final String AGE = condition("age", "年龄", "integer", "30", "18,60");
    private static final String HIRE_DATE = condition("hiredate", "入职日期", "datetime", "2020-01-01", "2010-01-01,2025-12-31");

    /**
     * Every condition built here is mustInput with operator =, and selectValueName repeats
     * selectValue. optionalRange is low,high for numbers and dates, or the allowed options for
     * strings.
     */
    private static String condition(String key, String name, String valueType, String selectValue, String optionalRange) {
        return "{\"ruleValueUnique\": \"" + key + "\", \"name\": {\"zh_CN\": \"" + name + "\"}, \"mustInput\": true,"
                + " \"operator\": \"=\", \"valueType\": \"" + valueType + "\", \"selectValue\": \"" + selectValue + "\","
                + " \"selectValueName\": \"" + selectValue + "\", \"optionalRange\": \"" + optionalRange + "\"}";
    }

    private static OperationRunner.Result save(String receiverEntry, String logicExpression, String... conditions) {
        Operations.store(STORE);
        // The receiver entry is keyed by the given name. Passing norcentry puts the one a.id row
        // under a name that the first test expects not to count as a receiver.
        JSONObject scheme = new JSONObject(Map.of("name", "离职方案", "warnscene", 100, receiverEntry, List.of(Map.of("rcuser", "a.id")),
                "basecondition", "{\"baseConditionBos\": [" + String.join(",", conditions) + "], \"logicExpressStr\": \""
                        + logicExpression + "\", \"logicExpressList\": [{\"name\": \"T01\"}, {\"name\": \"T02\"}, {\"name\": \"T03\"}]}"));
        // run can throw a checked reflective exception; wrapping it keeps throws clauses off the
        // helpers and tests.
        try {
            return OperationRunner.run("hrcs_warnscheme", "save", new JSONObject(Map.of("data", List.of(scheme))));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Uses the fixed receiver entry, so these cases reach the base-condition checks with a
     * receiver set.
     */
    private static List<String> messages(String logicExpression, String... conditions) {
        return save("rcfixentryentity", logicExpression, conditions).messages;
    }

    @Test
    void aSchemeNeedsAMessageReceiver() {
        // The role entry is expected to count as a receiver just as the fixed and relation entries
        // do.
        assertEquals(List.of("保存失败，请设置“消息接收人”。"), save("norcentry", "T01 AND T02", AGE, HIRE_DATE).messages);
        assertTrue(save("rcroleentryentity", "T01 AND T02", AGE, HIRE_DATE).success);
    }

    @Test
    void aSchemeWithGoodBaseConditionsIsSaved() {
        assertTrue(save("rcrelationentryentity", "T01 AND ( T02 OR T03 )", AGE, HIRE_DATE,
                condition("dept", "部门", "string", "a,b", "a,b,c")).success);
        assertEquals(1, rows("hrcs_warnscheme").size());
    }

    @Test
    void baseConditionsFollowTheScenesCommonConditions() {
        // Only age is given, so the required hiredate is reported. A condition keyed old, absent
        // from the scene, is reported as deleted.
        assertEquals(List.of("缺少常用条件中的必填条件“入职日期”。", "预警条件“旧条件”已被删除，请刷新页面后重试。"),
                messages("T01 AND T02", AGE, condition("old", "旧条件", "string", "x", "")));
    }

    @Test
    void requiredConditionsNeedAValueTypeAndAValueOfThatType() {
        // age, with a blank value type and a space as value, gives two messages, and hiredate,
        // typed integer with abc, gives one. dept, whose operator is null, needs no value and
        // gives none.
        String noValueNeeded = condition("dept", "部门", "", "", "").replace("\"=\"", "\"is null\"");
        assertEquals(List.of("保存失败，请设置“年龄”的值类型。", "请配置条件“年龄”的值。", "请确保条件入职日期的值为数字。"),
                messages("T01 AND T02 AND T03", condition("age", "年龄", "", " ", ""),
                        condition("hiredate", "入职日期", "integer", "abc", ""), noValueNeeded));
    }

    @Test
    void valuesStayInTheirRangeAndOptions() {
        // 61 lies above 18~60, and 2026-01-01 lies after the date range. For strings each chosen
        // option must be listed: d is missing from a,b,c and x from y,z. The whole chosen text is
        // quoted.
        assertEquals(List.of("保存失败，“年龄”预警条件的值不在可选范围“18~60”内。",
                        "“入职日期”预警条件的值不在可选范围“2010-01-01~2025-12-31”内。",
                        "“部门”预警条件可选范围未包含已选值“a,d”，请修改。",
                        "“状态”预警条件可选范围未包含已选值“x”，请修改。"),
                messages("T01 AND T02 AND T03", condition("age", "年龄", "integer", "61", "18,60"),
                        condition("hiredate", "入职日期", "datetime", "2026-01-01", "2010-01-01,2025-12-31"),
                        condition("dept", "部门", "string", "a,d", "a,b,c"), condition("status", "状态", "string", "x", "y,z")));
    }

    @Test
    void theLogicExpressionIsChecked() {
        // Five messages are expected in order: a general error, T9 as an invalid token, and T05 as
        // unknown since only T01 to T03 are sent. Then & is flagged as an invalid character, and
        // the brackets are unbalanced, with two closing against one opening.
        assertEquals(List.of("条件逻辑表达式配置错误。", "条件逻辑表达式中存在无效字符“T9”。", "获取条件“T05”失败，请删除后重新配置。",
                        "条件逻辑表达式中存在无效字符“&”。", "条件逻辑表达式的括号数量不匹配。"),
                messages("T01 AND ( T02 OR T9 ) ) AND T05 & T03", AGE, HIRE_DATE));
    }
}
