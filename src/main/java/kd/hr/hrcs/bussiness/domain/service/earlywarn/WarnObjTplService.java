/*
 * Reads the child rows of a warn object template (its join entities, query fields and entity
 * relations). Each public loader passes a fixed entity number to one shared private query, and
 * getInstance hands out one shared instance.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预警对象模板服务：读取模板的【关联实体】【查询字段】【实体关联】记录
 */
public class WarnObjTplService {

    private static final WarnObjTplService INSTANCE = new WarnObjTplService();

    public static WarnObjTplService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadJoinEntities(long objTplId) {
        return loadObjTplRows("hrcs_warnscenejoinentity", objTplId);
    }

    public DynamicObject[] loadQueryFields(long objTplId) {
        return loadObjTplRows("hrcs_warnscenequeryfield", objTplId);
    }

    public DynamicObject[] loadEntityRelations(long objTplId) {
        return loadObjTplRows("hrcs_warnsceneentityrel", objTplId);
    }

    /**
     * 来源为该预警对象模板的记录
     */
    private DynamicObject[] loadObjTplRows(String entityName, long objTplId) {
        // Both conditions are needed. hrcs_warnscenequeryfield also holds scene rows with source
        // warnscene keyed by scene id, so matching on sourceid alone could mix scene rows into a
        // template's result.
        QFilter qFilter = new QFilter("source", "=", "warnobjtpl").and(new QFilter("sourceid", "=", objTplId));
        return new HRBaseServiceHelper(entityName).query("*", new QFilter[]{qFilter});
    }
}
