/*
 * Reads one scene row by id, and the scene's own query fields whose alias is in a given set. Scene
 * query fields share hrcs_warnscenequeryfield with template rows and are told apart by source
 * warnscene. getInstance returns one shared instance.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预警场景服务
 */
public class WarningSceneService {

    private static final WarningSceneService INSTANCE = new WarningSceneService();

    public static WarningSceneService getInstance() {
        return INSTANCE;
    }

    /**
     * 场景中别名为 fieldAliases 之一的查询字段
     */
    public DynamicObject[] loadSceneQueryFieldsByFieldAlias(Long sceneId, Set<String> fieldAliases) {
        QFilter qFilter = new QFilter("source", "=", "warnscene").and(new QFilter("sourceid", "=", sceneId))
                .and(new QFilter("fieldalias", "in", fieldAliases));
        // Only id, entity number, field name and alias are loaded. An alias not in the scene
        // simply yields no row.
        return new HRBaseServiceHelper("hrcs_warnscenequeryfield").query("id,entitynumber,fieldname,fieldalias", new QFilter[]{qFilter});
    }

    /**
     * 数据库中的场景，不存在时为 null
     */
    public DynamicObject loadSceneDyById(Object sceneId) {
        DynamicObject[] sceneDys = new HRBaseServiceHelper("hrcs_warnscene").query("*", new QFilter[]{new QFilter("id", "=", sceneId)});
        // An unknown id gives an empty array and so null; otherwise the first row found is
        // returned.
        return sceneDys.length == 0 ? null : sceneDys[0];
    }
}
