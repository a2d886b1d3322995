package kd.hr.hbp.business.servicehelper;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's HR data service of one entity, over the in-memory rows of ORM.
 * A query gives copies of the stored rows, whole; a save lays a row's values over the stored row
 * of its id, or adds a new row. A row loaded from the store updates its stored row only, so one
 * whose stored row was deleted is not added again.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return ORM.table(entityName).stream().map(row -> {
            DynamicObject dy = new DynamicObject(type, row);
            dy.getDataEntityState().setFromDatabase(true);
            return dy;
        }).filter(dy -> Arrays.stream(filters).allMatch(filter -> filter.test(dy))).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(query(selectFields, filters)));
        return rows;
    }

    public DynamicObject[] save(DynamicObjectCollection dataEntities) {
        return save(dataEntities.toArray(new DynamicObject[0]));
    }

    /** A row with no id gets one. Returns the saved rows. */
    public DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dy : dataEntities) {
            if (dy.getLong("id") == 0L) {
                dy.set("id", ORM.create().genLongId(entityName));
            }
            JSONObject stored = ORM.find(entityName, dy.getPkValue());
            if (stored != null) {
                stored.putAll(dy.toJson());
            } else if (!dy.getDataEntityState().getFromDatabase()) {
                ORM.table(entityName).add(dy.toJson());
            }
            dy.getDataEntityState().setFromDatabase(true);
        }
        return dataEntities;
    }

    public void delete(Object[] ids) {
        ORM.table(entityName).removeIf(row -> Arrays.stream(ids).anyMatch(id -> QFilter.same(row.get("id"), id)));
    }

    public void deleteByFilter(QFilter[] filters) {
        delete(Arrays.stream(query("id", filters)).map(DynamicObject::getPkValue).toArray());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        return new DynamicObjectCollection();
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(new DynamicObjectType(new JSONObject()));
    }
}
