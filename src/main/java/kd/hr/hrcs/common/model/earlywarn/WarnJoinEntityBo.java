/*
 * Describes one entity joined into a warn object template: its row id, position, long number,
 * entity number, alias, type and whether it is the core entity. Query fields and relations refer
 * to it by alias, as in a.name or a relation from a to c. In the template save test, index 0 with
 * core true is the employee entity, and sending its stored id back on a later save keeps that row
 * and its id.
 */
package kd.hr.hrcs.common.model.earlywarn;

/**
 * 预警对象模板的关联实体，由选项变量 joinEntities 填充
 */
public class WarnJoinEntityBo {

    private String id;
    private int index;
    private String longNumber;
    private String entityNumber;
    private String entityAlias;
    private String type;
    private boolean core;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCore() {
        return core;
    }

    public void setCore(boolean core) {
        this.core = core;
    }
}
