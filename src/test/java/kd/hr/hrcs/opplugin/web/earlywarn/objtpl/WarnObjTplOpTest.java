/*
 * Runs save and delete on warn object templates and checks the template row and the four child
 * tables holding its join entities, query fields, relations and calculated fields. saveNewTemplate
 * stores a template with two join entities, three query fields, one two-condition relation and one
 * calculated field, and returns its id. The other cases save the template again, delete it, or add
 * scenes pointing to it before deleting.
 */
package kd.hr.hrcs.opplugin.web.earlywarn.objtpl;

import static kd.hr.hrcs.Operations.rows;
import static kd.hr.hrcs.Operations.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.operate.OperationRunner;
import kd.hr.hrcs.Operations;

import org.junit.jupiter.api.Test;

class WarnObjTplOpTest {

    /**
     * Child tables whose rows carry the template id in sourceid.
     */
    private static final List<String> CHILD_ENTITIES = List.of("hrcs_warnscenejoinentity", "hrcs_warnscenequeryfield",
            "hrcs_warnsceneentityrel", "hrcs_warncalfield");

    /**
     * Starts from an empty store, so the new template is the only hrcs_warnobjtpl row and its id
     * comes from the first row.
     */
    private static long saveNewTemplate() throws Exception {
        Operations.store("{}");
        OperationRunner.Result result = run("hrcs_warnobjtpl", "save", """
                {"data": [{"number": "TPL01", "name": "员工模板"}], "option": {
                 "joinEntities": [{"index": 0, "entityNumber": "hrpi_employee", "entityAlias": "a", "core": true},
                                  {"index": 1, "entityNumber": "hrpi_contract", "entityAlias": "c"}],
                 "queryFields": [{"id": "", "entityNumber": "hrpi_employee", "fieldName": "员工", "fieldAlias": "a.id"},
                                 {"id": "", "entityNumber": "hrpi_employee", "fieldName": "姓名", "fieldAlias": "a.name"},
                                 {"id": "", "entityNumber": "hrpi_contract", "fieldName": "类型", "fieldAlias": "c.type"}],
                 "entityRelations": [{"entityAlias": "a", "joinType": "left", "joinEntityAlias": "c", "conditions": [
                     {"leftProp": "a.id", "compareType": "=", "rightProp": "c.employee"},
                     {"leftProp": "c.iscurrent", "compareType": "=", "rightPropVal": "1"}]}],
                 "calculateFields": [{"fieldNumber": "cal_01", "fieldName": "司龄"}]}}""");
        // The message text is built only if the assertion fails.
        assertTrue(result.success, result.messages::toString);
        return rows("hrcs_warnobjtpl").get(0).getLongValue("id");
    }

    private static Map<String, Long> idsBy(String entityNumber, String key) {
        // toMap throws on a duplicate key, so two rows with one alias fail the lookup instead of
        // picking one.
        return rows(entityNumber).stream().collect(Collectors.toMap(row -> row.getString(key), row -> row.getLong("id")));
    }

    @Test
    void saveStoresTheChildRowsUnderTheNewTemplate() throws Exception {
        long templateId = saveNewTemplate();

        assertTrue(templateId > 0);
        for (String entity : CHILD_ENTITIES) {
            assertFalse(rows(entity).isEmpty(), entity);
            // Every child row, the calculated field included, points to the new template id,
            // although the request sent no id.
            assertTrue(rows(entity).stream().allMatch(row -> row.getLongValue("sourceid") == templateId), entity);
        }
        Map<String, Long> joinEntityIds = idsBy("hrcs_warnscenejoinentity", "entityalias");
        JSONObject relation = rows("hrcs_warnsceneentityrel").get(0);
        // The relation was sent with aliases a and c, and the stored row holds the ids of the join
        // entity rows with those aliases.
        assertEquals(joinEntityIds.get("a"), relation.getLong("entityid"));
        assertEquals(joinEntityIds.get("c"), relation.getLong("joinentityid"));
        assertEquals(2, relation.getJSONArray("joinconditions").size());
        // All three query fields were sent with empty ids and received three distinct positive
        // ids.
        assertEquals(3, idsBy("hrcs_warnscenequeryfield", "fieldalias").values().stream().filter(id -> id > 0).distinct().count());
        assertEquals("司龄", rows("hrcs_warncalfield").get(0).getString("name"));
    }

    @Test
    void deleteRemovesTheTemplateAndItsChildRows() throws Exception {
        long templateId = saveNewTemplate();

        // With no scene pointing to the template, delete removes it and every child row.
        assertTrue(run("hrcs_warnobjtpl", "delete", "{\"data\": [{\"id\": " + templateId + "}]}").success);
        for (String entity : List.of("hrcs_warnobjtpl", "hrcs_warnscenejoinentity", "hrcs_warnscenequeryfield",
                "hrcs_warnsceneentityrel", "hrcs_warncalfield")) {
            assertTrue(rows(entity).isEmpty(), entity);
        }
    }

    @Test
    void saveAgainKeepsSubmittedRowsDeletesTheOthersAndPassesRenamesToScenes() throws Exception {
        long templateId = saveNewTemplate();
        // Ids from the first save, used to check which rows survive the second save.
        Map<String, Long> fieldIds = idsBy("hrcs_warnscenequeryfield", "fieldalias");
        long joinEntityId = idsBy("hrcs_warnscenejoinentity", "entityalias").get("a");
        // Two scenes point to the template, each with its own a.name field; scene 910's field is
        // marked as renamed.
        rows("hrcs_warnscene").add(JSON.parseObject("{\"id\": 900, \"warnobjtpl\": " + templateId + "}"));
        rows("hrcs_warnscene").add(JSON.parseObject("{\"id\": 910, \"warnobjtpl\": " + templateId + "}"));
        rows("hrcs_warnscenequeryfield").add(JSON.parseObject(
                "{\"id\": 901, \"source\": \"warnscene\", \"sourceid\": 900, \"fieldalias\": \"a.name\", \"fieldname\": \"姓名\"}"));
        rows("hrcs_warnscenequeryfield").add(JSON.parseObject("{\"id\": 911, \"source\": \"warnscene\", \"sourceid\": 910,"
                + " \"fieldalias\": \"a.name\", \"fieldname\": \"员工名\", \"ischangeshowname\": true}"));

        // a.id comes without its id and is matched on its alias; c and c.type are left out.
        assertTrue(run("hrcs_warnobjtpl", "save", "{\"data\": [{\"id\": " + templateId + "}], \"option\": {"
                + "\"joinEntities\": [{\"id\": \"" + joinEntityId + "\", \"entityNumber\": \"hrpi_employee\", \"entityAlias\": \"a\"}],"
                + "\"queryFields\": [{\"id\": \"\", \"entityNumber\": \"hrpi_employee\", \"fieldName\": \"员工\", \"fieldAlias\": \"a.id\"},"
                + "{\"id\": \"" + fieldIds.get("a.name") + "\", \"entityNumber\": \"hrpi_employee\", \"fieldName\": \"员工姓名\","
                + " \"fieldAlias\": \"a.name\", \"changeShowName\": true}]}}").success);

        // Only join entity a remains, with its id unchanged; c was not sent and its row is gone.
        assertEquals(Map.of("a", joinEntityId), idsBy("hrcs_warnscenejoinentity", "entityalias"));
        Map<Long, String> names = rows("hrcs_warnscenequeryfield").stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("fieldname")));
        // a.id keeps its old id though sent without one, c.type is gone, and a.name takes the new
        // name. Scene field 901 follows the rename, while 911, already renamed in its scene, keeps
        // 员工名.
        assertEquals(Map.of(fieldIds.get("a.id"), "员工", fieldIds.get("a.name"), "员工姓名", 901L, "员工姓名", 911L, "员工名"), names);
        // Relations and calculated fields were left out of the option, so their rows are all
        // removed.
        assertTrue(rows("hrcs_warnsceneentityrel").isEmpty());
        assertTrue(rows("hrcs_warncalfield").isEmpty());
    }

    @Test
    void deleteOfATemplateThatASceneUsesIsRefusedAndRemovesNothing() throws Exception {
        long templateId = saveNewTemplate();
        // A scene that refers to the template makes the delete check refuse the request.
        rows("hrcs_warnscene").add(JSON.parseObject("{\"id\": 900, \"name\": {\"zh_CN\": \"离职预警\"}, \"warnobjtpl\": " + templateId + "}"));

        OperationRunner.Result result = run("hrcs_warnobjtpl", "delete", "{\"data\": [{\"id\": " + templateId + "}]}");

        assertFalse(result.success);
        // One message, prefixed with the template number and quoting the scene name.
        assertEquals(List.of("TPL01：删除失败，该预警对象模板已被预警场景“离职预警”引用。"), result.messages);
        // Nothing was deleted: the template and all its child rows remain.
        assertEquals(1, rows("hrcs_warnobjtpl").size());
        for (String entity : CHILD_ENTITIES) {
            assertFalse(rows(entity).isEmpty(), entity);
        }
    }
}
