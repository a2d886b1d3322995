/*
 * Describes one join between two entities of a warn object template: the left entity's alias, the
 * join type, the joined entity's alias and the join conditions. In the template save test, a
 * relation from a to c with two conditions is stored as a hrcs_warnsceneentityrel row. That row's
 * entityid and joinentityid are the ids of the stored join entities with those aliases, and its
 * joinconditions holds both conditions.
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.util.List;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;

/**
 * 预警对象模板的实体关联，由选项变量 entityRelations 填充
 */
public class WarnEntityRelationBo {

    private String id;
    private String entityAlias;
    private String joinType;
    private String joinEntityAlias;
    private List<JoinConditionBo> conditions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public String getJoinEntityAlias() {
        return joinEntityAlias;
    }

    public void setJoinEntityAlias(String joinEntityAlias) {
        this.joinEntityAlias = joinEntityAlias;
    }

    public List<JoinConditionBo> getConditions() {
        return conditions;
    }

    public void setConditions(List<JoinConditionBo> conditions) {
        this.conditions = conditions;
    }
}
