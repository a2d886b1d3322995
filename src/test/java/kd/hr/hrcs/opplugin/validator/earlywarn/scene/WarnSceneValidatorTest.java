/*
 * Runs scene operations through OperationRunner and checks the messages returned by nextstep, save
 * and delete. Each scenario loads its own store through Operations.store before running. The
 * shared store holds scene 100 with four query fields and one calculated field, and scheme 200,
 * which uses three of those fields and the calculated field. saveScene turns a comma list of
 * aliases into the queryFields option, so each case names only the fields kept after the edit.
 */
package kd.hr.hrcs.opplugin.validator.earlywarn.scene;

import static kd.hr.hrcs.Operations.rows;
import static kd.hr.hrcs.Operations.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.entity.operate.OperationRunner;
import kd.hr.hrcs.Operations;

import org.junit.jupiter.api.Test;

class WarnSceneValidatorTest {

    /** Scene 100 has fields of 员工 and 合同 and a calculated field; scheme 200 uses c.enddate and cal_01 in its base
     *  condition, a.name in its message content and a.gender as a receiver. */
    private static final String STORE = """
            {"hrcs_warnscene": [{"id": 100, "name": {"zh_CN": "离职预警"}}, {"id": 110, "name": {"zh_CN": "转正预警"}}],
             "hrcs_warnscenequeryfield": [
               {"id": 101, "source": "warnscene", "sourceid": 100, "entitynumber": "hrpi_employee", "fieldname": "姓名", "fieldalias": "a.name"},
               {"id": 102, "source": "warnscene", "sourceid": 100, "entitynumber": "hrpi_employee", "fieldname": "性别", "fieldalias": "a.gender"},
               {"id": 103, "source": "warnscene", "sourceid": 100, "entitynumber": "hrpi_contract", "fieldname": "到期日", "fieldalias": "c.enddate"},
               {"id": 104, "source": "warnscene", "sourceid": 100, "entitynumber": "hrpi_contract", "fieldname": "类型", "fieldalias": "c.type"}],
             "hrcs_warncalfield": [{"id": 105, "source": "warnfield", "sourceid": 100, "number": "cal_01", "name": "司龄"}],
             "hrcs_warnscheme": [{"id": 200, "name": {"zh_CN": "到期方案"}, "warnscene": 100,
                "basecondition": "{\\"baseConditionBos\\": [{\\"fieldAlias\\": \\"c.enddate\\"}, {\\"fieldAlias\\": \\"cal_01\\"}]}",
                "rcrelationentryentity": [{"rcuser": "a.gender"}]}],
             "hrcs_warnmsgconfig": [{"id": 201, "sourceid": 200, "content": "${a.name}的合同即将到期"}]}""";

    /**
     * Builds the save request for scene 100. The comma-split aliases become queryFields entries,
     * with entity hrpi_employee for an a. prefix and hrpi_contract otherwise, and cal_01 is sent
     * with the given selected flag. For example, "a.name,c.type" gives two entries, the second
     * under hrpi_contract.
     */
    private static List<String> saveScene(String aliases, boolean calFieldSelected) throws Exception {
        Operations.store(STORE);
        StringBuilder queryFields = new StringBuilder();
        for (String alias : aliases.split(",")) {
            // The comma goes only before the second and later entries, so the array text stays
            // valid JSON.
            queryFields.append(queryFields.length() == 0 ? "" : ",").append("{\"fieldAlias\": \"").append(alias)
                    .append("\", \"entityNumber\": \"").append(alias.startsWith("a.") ? "hrpi_employee" : "hrpi_contract").append("\"}");
        }
        return run("hrcs_warnscene", "save", "{\"data\": [{\"id\": 100}], \"option\": {\"queryFields\": [" + queryFields
                + "], \"calculateFields\": [{\"fieldNumber\": \"cal_01\", \"selected\": " + calFieldSelected + "}]}}").messages;
    }

    @Test
    void nextStepNeedsNumberNameAndDescriptionAndANumberOfLettersDigitsAndUnderscores() throws Exception {
        // An empty store is enough, since nextstep is expected to look only at the submitted
        // number, name and description.
        Operations.store("{}");
        // Blank number and name with no description give one message naming all three fields.
        // SC-01 fails on its hyphen, while SC_01 passes.
        assertEquals(List.of("请按要求填写“编码”、“名称”、“描述”。"),
                run("hrcs_warnscene", "nextstep", "{\"data\": [{\"number\": \"\", \"name\": {\"zh_CN\": \"\"}}]}").messages);
        assertEquals(List.of("编码仅支持英文大小写、数字与下划线。"),
                run("hrcs_warnscene", "nextstep", "{\"data\": [{\"number\": \"SC-01\", \"name\": \"离职\", \"description\": \"d\"}]}").messages);
        assertTrue(run("hrcs_warnscene", "nextstep", "{\"data\": [{\"number\": \"SC_01\", \"name\": \"离职\", \"description\": \"d\"}]}").success);
    }

    @Test
    void saveChecksTheDataFilterWithTheRuleEngine() throws Exception {
        Operations.store("{}");
        // The datafilter JSON is a string inside the request, hence the triple escaping. %s adds
        // either nothing or a value of 30 to the a.age > condition.
        String request = "{\"data\": [{\"datafilter\": \"{\\\"conditions\\\": [{\\\"field\\\": \\\"a.age\\\", \\\"operator\\\": \\\">\\\"%s}]}\"}]}";
        assertEquals(List.of("条件“a.age”缺少值。"), run("hrcs_warnscene", "save", String.format(request, "")).messages);
        assertTrue(run("hrcs_warnscene", "save", String.format(request, ", \\\"value\\\": \\\"30\\\"")).success);
        // Only the save with a value stores a row; the failed save leaves none.
        assertEquals(1, rows("hrcs_warnscene").size());
    }

    @Test
    void aStoredSceneKeepsTheFieldsThatASchemeUses() throws Exception {
        // Keeping only employee fields drops every contract field. Because scheme 200 uses
        // c.enddate, the whole 合同 entity is reported.
        assertEquals(List.of("修改失败，预警方案“到期方案”引用了此预警对象中“合同”的字段。"), saveScene("a.name,a.gender", true));
        // Contract fields stay but a.name and a.gender are dropped. a.name is in the message
        // content and a.gender is a receiver, so both are named under 员工; the new a.id causes no
        // message.
        assertEquals(List.of("“员工”业务对象中的“姓名”、“性别”字段取消选中失败，其已被预警方案“到期方案”引用。"),
                saveScene("c.enddate,c.type,a.id", true));
        // With every used field kept, clearing selected on cal_01 is refused, because the base
        // condition uses it.
        assertEquals(List.of("“司龄”计算字段删除失败，该字段已被预警方案“到期方案”引用。"),
                saveScene("a.name,a.gender,c.enddate", false));
        // c.type is dropped without a message, since no scheme uses it.
        assertEquals(List.of(), saveScene("a.name,a.gender,c.enddate", true));
    }

    @Test
    void aSceneThatASchemeUsesIsNotDeleted() throws Exception {
        Operations.store(STORE);
        // A single-scene delete gives the bare message. With two scenes in the request, the
        // expected message carries the scene name as a prefix.
        assertEquals(List.of("删除失败，该预警场景已被预警方案“到期方案”引用。"),
                run("hrcs_warnscene", "delete", "{\"data\": [{\"id\": 100}]}").messages);
        assertEquals(List.of("离职预警：删除失败，该预警场景已被预警方案“到期方案”引用。"),
                run("hrcs_warnscene", "delete", "{\"data\": [{\"id\": 100}, {\"id\": 110}]}").messages);
        // Only scene 100 remains; scene 110, used by no scheme, was deleted by the second request.
        assertEquals(List.of(100L), rows("hrcs_warnscene").stream().map(row -> row.getLong("id")).toList());
    }
}
