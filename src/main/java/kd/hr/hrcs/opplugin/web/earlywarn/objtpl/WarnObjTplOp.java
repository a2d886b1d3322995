/*
 * Saves and deletes the child records of an early-warning object template inside the operation
 * transaction. On save it parses four JSON option variables and reconciles each child type (joined
 * entities, query fields, entity relations) against the rows already stored for the template.
 * Loaded rows are keyed by primary key, incoming rows update a match or create a new row, and
 * loaded rows missing from the input are deleted. Join entities are saved before relations, since
 * relations resolve their saved primary keys by alias. Calculated fields go to a separate service,
 * and renamed query fields are copied to scenes that use the template.
 */
package kd.hr.hrcs.opplugin.web.earlywarn.objtpl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnObjTplService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.common.constants.earlywarn.WarnObjTplConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.opplugin.validator.earlywarn.objtpl.WarnObjTplValidator;

/**
 * 预警对象模板保存、删除等的操作类
 **/
@ExcludeFromJacocoGeneratedReport
public class WarnObjTplOp extends HRDataBaseOp implements WarnObjTplConstants {
    private static final Log LOG = LogFactory.getLog(WarnObjTplOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        // The validator is added only after super succeeds; if anything here throws, the exception
        // is logged and swallowed, so the operation continues without WarnObjTplValidator.
        try {
            super.onAddValidators(eventArgs);
            // 校验
            eventArgs.addValidator(new WarnObjTplValidator());
        } catch (Exception exception) {
            LOG.error("error:", exception);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Child-record work runs inside the transaction, so a failure in save or delete rolls back
        // together with the template itself; operation keys other than "save" and "delete" do
        // nothing extra here.
        if (HRStringUtils.equals(args.getOperationKey(), "save")) {
            this.save(args);
        } else if (HRStringUtils.equals(args.getOperationKey(), "delete")) {
            this.delete(args);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
    }


    /**
     * Only the first data entity is handled, so a save carries one template. The order matters:
     * the template id must exist before children copy it into sourceid, and join entities must be
     * saved before relations look up their primary keys.
     */
    private void save(BeginOperationTransactionArgs args) {
        // 从入参取数
        String joinEntitiesStr = getOption().getVariableValue("joinEntities", "");
        String queryFieldsStr = getOption().getVariableValue("queryFields", "");
        String entityRelationsStr = getOption().getVariableValue("entityRelations", "");
        String calFieldsStr = getOption().getVariableValue("calculateFields", "");
        // A missing or empty option variable leaves an empty list, and the matching assemble step
        // then deletes every stored row of that type for an existing template.
        List<WarnJoinEntityBo> joinEntities = Collections.emptyList();
        List<WarnQueryFieldBo> queryFields = Collections.emptyList();
        List<WarnEntityRelationBo> entityRelations = Collections.emptyList();
        List<WarnCalFieldBo> calculatedFields = Collections.emptyList();
        if (HRStringUtils.isNotEmpty(joinEntitiesStr)) {
            joinEntities = JSON.parseArray(joinEntitiesStr, WarnJoinEntityBo.class);
        }
        if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
            queryFields = JSON.parseArray(queryFieldsStr, WarnQueryFieldBo.class);
        }
        if (HRStringUtils.isNotEmpty(entityRelationsStr)) {
            entityRelations = JSON.parseArray(entityRelationsStr, WarnEntityRelationBo.class);
        }
        if (HRStringUtils.isNotEmpty(calFieldsStr)) {
            calculatedFields = JSON.parseArray(calFieldsStr, WarnCalFieldBo.class);
        }

        // 获取当前ISV标识
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        String isvId = isvInfo.getId();

        // 保存预警对象模板
        DynamicObject objTplDy = args.getDataEntities()[0];
        Map<Object, DynamicObject> joinEntityLoadMap = Collections.emptyMap();
        Map<Object, DynamicObject> queryFieldLoadMap = Collections.emptyMap();
        Map<Object, DynamicObject> entityRelationLoadMap = Collections.emptyMap();
        // 标识是否已存在的单据
        boolean fromDatabase = objTplDy.getDataEntityState().getFromDatabase();
        // For a template already in the database, its stored children are loaded into maps keyed
        // by primary key, so that incoming rows carrying an id update those rows in place.
        if (fromDatabase) {
            WarnObjTplService service = WarnObjTplService.getInstance();
            // 初始化已存在记录
            // 获取单据【关联实体】记录
            DynamicObject[] joinEntityLoads = service.loadJoinEntities(objTplDy.getLong("id"));
            // Collectors.toMap throws IllegalStateException on a duplicate key, which cannot occur
            // here because primary keys are unique.
            joinEntityLoadMap = Arrays.stream(joinEntityLoads).collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy));
            // 获取单据【查询字段】记录
            DynamicObject[] queryFieldLoads = service.loadQueryFields(objTplDy.getLong("id"));
            queryFieldLoadMap = Arrays.stream(queryFieldLoads).collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy));
            // 获取单据【实体关联】记录
            DynamicObject[] entityRelationLoads = service.loadEntityRelations(objTplDy.getLong("id"));
            entityRelationLoadMap = Arrays.stream(entityRelationLoads).collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy));
        } else {
            long objTplId = objTplDy.getLong("id");
            // A new template with no id gets one generated now, because every child row stores
            // objTplDy's id as its sourceid before the template itself is saved.
            if (objTplId == 0) {
                objTplId = ORM.create().genLongId("hrcs_warnobjtpl");
                objTplDy.set("id", objTplId);
            }
        }

        // 生成【关联实体】记录，并保存
        DynamicObject[] joinEntityCol = assembleAndSaveJoinEntities(objTplDy, joinEntities, joinEntityLoadMap, isvId);
        // 生成【查询字段】记录，并保存
        assembleAndSaveQueryFields(objTplDy, queryFields, queryFieldLoadMap, isvId);
        // 生成【实体关联】记录，并保存
        assembleAndSaveEntityRelations(objTplDy, entityRelations, entityRelationLoadMap, joinEntityCol, isvId);
        // 保存计算字段
        WarnCalcFieldService.getInstance().saveCalFieldsForWarnObjTpl(fromDatabase, objTplDy.getLong("id"), calculatedFields);
    }

    /**
     * Deletes the children of every template in the batch by sourceid. The join-entity,
     * query-field and relation filters match on sourceid alone, while the calculated-field filter
     * also requires source "warnfield".
     */
    private void delete(BeginOperationTransactionArgs args) {
        // 清除关联的【关联实体】【查询字段】【实体关联】记录
        List<Object> warnObjTplIds = Arrays.stream(args.getDataEntities()).map(dy -> dy.get("id")).collect(Collectors.toList());
        QFilter objTplQFilter = new QFilter("sourceid", "in", warnObjTplIds);
        // 清除【关联实体】记录
        HRBaseServiceHelper joinEntityHelper = new HRBaseServiceHelper("hrcs_warnscenejoinentity");
        joinEntityHelper.deleteByFilter(new QFilter[]{objTplQFilter});
        // 清除【查询字段】记录
        HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrcs_warnscenequeryfield");
        queryFieldHelper.deleteByFilter(new QFilter[]{objTplQFilter});
        // 清除【实体关联】记录
        HRBaseServiceHelper entityRelationHelper = new HRBaseServiceHelper("hrcs_warnsceneentityrel");
        entityRelationHelper.deleteByFilter(new QFilter[]{objTplQFilter});
        // 清除【计算字段】记录
        HRBaseServiceHelper calFieldHelper = new HRBaseServiceHelper("hrcs_warncalfield");
        QFilter calFieldQFilter = new QFilter("source", "=", "warnfield");
        calFieldQFilter.and(new QFilter("sourceid", "in", warnObjTplIds));
        calFieldHelper.deleteByFilter(new QFilter[]{calFieldQFilter});
    }

    /**
     * 生成【关联实体】记录，并保存
     */
    private DynamicObject[] assembleAndSaveJoinEntities(DynamicObject objTplDy, List<WarnJoinEntityBo> joinEntities, Map<Object, DynamicObject> joinEntityLoadMap, String isvId) {
        // Builds one row per incoming join entity, deletes the stored rows that were not sent, and
        // returns the saved rows so that assembleAndSaveEntityRelations can map each alias to its
        // primary key.
        HRBaseServiceHelper joinEntityHelper = new HRBaseServiceHelper("hrcs_warnscenejoinentity");
        DynamicObjectCollection joinEntityCol = new DynamicObjectCollection();
        // 删除的行id
        Set<Long> ids = joinEntities.stream().map(joinEntityBo -> getLongId(joinEntityBo.getId())).collect(Collectors.toSet());
        // A blank incoming id maps to 0 through getLongId, which matches no stored row, so that
        // entity is created as a new row.
        List<Object> deleteIds = getDeleteId(ids, joinEntityLoadMap);
        for (WarnJoinEntityBo joinEntity : joinEntities) {
            DynamicObject joinDy = joinEntityLoadMap.get(getLongId(joinEntity.getId()));
            // 新增数据
            if (joinDy == null) {
                joinDy = joinEntityHelper.generateEmptyDynamicObject();
            }

            // 来源单据id、来源单据
            joinDy.set("sourceid", objTplDy.get("id"));
            joinDy.set("source", "warnobjtpl");

            // 按JSON值更新字段
            joinDy.set("index", joinEntity.getIndex());
            // 实体
            joinDy.set("longnumber", joinEntity.getLongNumber());
            // 实体编码
            joinDy.set("entitynumber", joinEntity.getEntityNumber());
            // 别名
            joinDy.set("entityalias", joinEntity.getEntityAlias());
            // 关联类型
            joinDy.set("type", joinEntity.getType());
            // 是根实体
            joinDy.set("iscore", joinEntity.isCore());
            joinEntityCol.add(joinDy);
        }
        // Stale rows are deleted before the save; with an empty deleteIds array, nothing is
        // deleted.
        joinEntityHelper.delete(deleteIds.toArray(new Object[0]));
        return (DynamicObject[]) joinEntityHelper.save(joinEntityCol);
    }

    /**
     * 生成【查询字段】，并保存
     */
    private void assembleAndSaveQueryFields(DynamicObject objTplDy, List<WarnQueryFieldBo> queryFields,
                                            Map<Object, DynamicObject> queryFieldLoadMap, String isvId) {
        // Works like the join-entity step, except that aliases ending in ".id" are matched by
        // alias rather than by id, and new rows receive pre-generated ids.
        HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrcs_warnscenequeryfield");
        DynamicObjectCollection queryFieldCol = new DynamicObjectCollection();
        // 删除的行id
        Set<Long> ids = queryFields.stream().map(queryFieldBo -> getLongId(queryFieldBo.getId())).collect(Collectors.toSet());
        // The alias map built next requires unique fieldalias values among the loaded rows, since
        // toMap throws IllegalStateException on a duplicate alias.
        List<Object> deleteIds = getDeleteId(ids, queryFieldLoadMap);
        // 别名为key的查询字段值
        Map<String, DynamicObject> fieldAliasToFieldLoadMap = queryFieldLoadMap.values().stream().collect(Collectors.toMap(dy -> dy.getString("fieldalias"), dy -> dy));
        //为.id自动创建的新查询字段id 赋值
        long newIdCount = queryFields.stream().filter(field -> HRStringUtils.isEmpty(field.getId())).count();
        //新id数组
        long[] newIds = new long[1];
        int idIndex = 0;
        if (newIdCount > 0) {
            // One id is generated per incoming field with a blank id, and idIndex hands them out
            // in order; for example, 3 blank ids yield 3 ids that are consumed as new rows are
            // created. When nothing has a blank id, the one-slot array stays unused.
            newIds = ID.genLongIds(Math.toIntExact(newIdCount));
        }
        // 被修改显示名称的查询字段
        List<WarnQueryFieldBo> changeNameFields = Lists.newArrayListWithExpectedSize(queryFields.size());
        for (WarnQueryFieldBo queryField : queryFields) {
            DynamicObject queryFieldDy;
            // A ".id" field is matched by alias, so a stored row with the same alias is reused
            // even when the client did not send its id; that row is then taken out of deleteIds so
            // it survives.
            if (queryField.getFieldAlias().endsWith(".id")) {
                //.id字段按别名查找，若查询不到，新建一个
                queryFieldDy = fieldAliasToFieldLoadMap.get(queryField.getFieldAlias());
                // 按别名找到的已存在记录保留，不删除
                if (queryFieldDy != null) {
                    // deleteIds holds Long values from getDeleteId, so the row's id is boxed to
                    // remove the matching element.
                    deleteIds.remove(Long.valueOf(queryFieldDy.getLong("id")));
                }
            } else {
                //普通字段
                queryFieldDy = queryFieldLoadMap.get(getLongId(queryField.getId()));
            }
            // 新增数据
            if (queryFieldDy == null) {
                queryFieldDy = queryFieldHelper.generateEmptyDynamicObject();
                // The generated id is written both to the new row and back onto the incoming
                // object, so the caller's object now carries the persisted id.
                long newId = newIds[idIndex++];
                queryFieldDy.set("id", newId);
                queryField.setId(String.valueOf(newId));
            }

            // 来源单据id、来源单据
            queryFieldDy.set("sourceid", objTplDy.get("id"));
            queryFieldDy.set("source", "warnobjtpl");

            // 按JSON值更新字段
            // 实体编码
            queryFieldDy.set("entitynumber", queryField.getEntityNumber());
            // 字段标签
            queryFieldDy.set("fieldname", queryField.getFieldName());
            // 字段别名
            queryFieldDy.set("fieldalias", queryField.getFieldAlias());
            // 字段path
            queryFieldDy.set("fieldpath", queryField.getFieldPath());
            // 字段取值类型
            queryFieldDy.set("valuetype", queryField.getValueType());
            // 复杂类型
            queryFieldDy.set("complextype", queryField.getComplexType());
            // 控件类型
            queryFieldDy.set("controltype", queryField.getControlType());
            queryFieldCol.add(queryFieldDy);
            // 被修改显示名称的查询字段
            if (queryField.isChangeShowName()) {
                changeNameFields.add(queryField);
            }
        }
        // Stale rows are deleted first; the renamed fields are then synced to scenes after this
        // save.
        queryFieldHelper.delete(deleteIds.toArray(new Object[0]));
        queryFieldHelper.save(queryFieldCol);
        // 同步修改使用该模板的预警场景的查询字段显示名称
        syncSceneQueryFieldNames(objTplDy, changeNameFields);
    }

    /**
     * 生成【实体关联】记录，并保存
     */
    private void assembleAndSaveEntityRelations(DynamicObject objTplDy, List<WarnEntityRelationBo> entityRelations, Map<Object,
            DynamicObject> entityRelationLoadMap, DynamicObject[] joinEntityCol, String isvId) {
        // Rebuilds relation rows the same way as join entities, but stores entityid and
        // joinentityid as primary keys of the join-entity rows just saved, found by alias.
        HRBaseServiceHelper entityRelationHelper = new HRBaseServiceHelper("hrcs_warnsceneentityrel");
        // 删除的行id
        Set<Long> ids = entityRelations.stream().map(entityRelationBo -> getLongId(entityRelationBo.getId())).collect(Collectors.toSet());
        List<Object> deleteIds = getDeleteId(ids, entityRelationLoadMap);
        DynamicObjectCollection entityRelationCol = new DynamicObjectCollection();
        // 根据别名获取动态对象
        Map<Object, DynamicObject> joinEntityMap = Arrays.stream(joinEntityCol).collect(Collectors.toMap((entity -> entity.get("entityalias")), entity -> entity));
        for (WarnEntityRelationBo entityRelation : entityRelations) {
            // A blank or unknown id gives null here, so a new row is generated.
            DynamicObject entityRelationDy = entityRelationLoadMap.get(getLongId(entityRelation.getId()));
            // 新增数据
            if (entityRelationDy == null) {
                entityRelationDy = entityRelationHelper.generateEmptyDynamicObject();
            }
            // 来源单据id、来源单据
            entityRelationDy.set("sourceid", objTplDy.get("id"));
            entityRelationDy.set("source", "warnobjtpl");
            // 按JSON值更新字段
            // 实体
            DynamicObject entityDy = joinEntityMap.get(entityRelation.getEntityAlias());
            // The relation's entity alias must match an entity alias in this save's join entities;
            // the lookup uses only the rows saved in this call.
            entityRelationDy.set("entityid", entityDy.getPkValue());
            // 关联类型
            entityRelationDy.set("jointype", entityRelation.getJoinType());
            // 关联实体
            DynamicObject joinEntityDy = joinEntityMap.get(entityRelation.getJoinEntityAlias());
            // The joined side is resolved the same way, by joinEntityAlias, against the same alias
            // map.
            entityRelationDy.set("joinentityid", joinEntityDy.getPkValue());
            // 关联条件
            DynamicObjectCollection joinConditionCol = entityRelationHelper.generateEmptyEntryCollection(entityRelationDy, "joinconditions");
            // The condition entry rows are rebuilt from scratch on every save, replacing whatever
            // entries the row had before, in the order the conditions arrive.
            List<JoinConditionBo> joinConditions = entityRelation.getConditions();
            for (JoinConditionBo joinCondition : joinConditions) {
                DynamicObject joinConditionDy = entityRelationHelper.generateEmptyEntryDynamicObject("joinconditions");
                // 关联实体字段
                joinConditionDy.set("leftprop", joinCondition.getLeftProp());
                // 比较类型
                joinConditionDy.set("comparetype", joinCondition.getCompareType());
                // 关联单据字段
                joinConditionDy.set("rightprop", joinCondition.getRightProp());
                // 目标类型
                joinConditionDy.set("rightproptype", joinCondition.getRightPropType());
                // 目标值
                joinConditionDy.set("rightpropval", joinCondition.getRightPropVal());
                // 与或非
                joinConditionDy.set("logictype", joinCondition.getLogicType());
                joinConditionCol.add(joinConditionDy);
            }
            entityRelationDy.set("joinconditions", joinConditionCol);
            entityRelationCol.add(entityRelationDy);
        }
        entityRelationHelper.delete(deleteIds.toArray(new Object[0]));
        entityRelationHelper.save(entityRelationCol);
    }

    /**
     * Returns the ids of loaded rows that the input no longer contains; for example, loaded {1, 2,
     * 3} and incoming {2, 0} give [1, 3].
     */
    private List<Object> getDeleteId(Set<Long> ids, Map<Object, DynamicObject> dyMap) {
        List<Object> deleteIds = Lists.newArrayListWithCapacity(10);
        for (DynamicObject dy : dyMap.values()) {
            Long id = dy.getLong("id");
            if (!ids.contains(id)) {
                deleteIds.add(id);
            }
        }
        return deleteIds;
    }

    /**
     * Null or empty strings become 0, which the maps never contain as a key, so the lookup misses
     * and a new row follows; non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    private Long getLongId(String strId) {
        if (HRStringUtils.isEmpty(strId)) {
            return 0L;
        }
        return Long.valueOf(strId);
    }

    /**
     * 同步修改使用该预警对象模板的场景的字段名称
     */
    private void syncSceneQueryFieldNames(DynamicObject objTplDy, List<WarnQueryFieldBo> changeNameFields) {
        // Nothing is queried when no field was renamed or when no scene references the template.
        if (changeNameFields == null || changeNameFields.isEmpty()) {
            return;
        }
        // 获取使用该预警对象的场景
        Object objTplId = objTplDy.getPkValue();
        HRBaseServiceHelper sceneHelper = new HRBaseServiceHelper("hrcs_warnscene");
        DynamicObject[] sceneDys = sceneHelper.queryOriginalArray("id", new QFilter[]{new QFilter("warnobjtpl", "=", objTplId)});
        if (sceneDys.length <= 0) {
            return;
        }
        // 对于来源预警场景，字段别名相同，没手动编辑过显示名称的查询字段，同步修改显示名称
        Map<String, WarnQueryFieldBo> fieldBoMap = changeNameFields.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity()));
        // The filters below are combined: only query-field rows owned by a scene (source
        // "warnscene") of this template, whose alias is among the renamed ones and whose display
        // name was not edited by hand in the scene.
        List<Long> sceneIds = Arrays.stream(sceneDys).map(scene -> scene.getLong("id")).collect(Collectors.toList());
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        qFilters.add(new QFilter("source", "=", "warnscene"));
        qFilters.add(new QFilter("fieldalias", "in", fieldBoMap.keySet()));
        qFilters.add(new QFilter("sourceid", "in", sceneIds));
        qFilters.add(new QFilter("ischangeshowname", "!=", Boolean.TRUE));
        HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrcs_warnscenequeryfield");
        List<String> selectFields = Lists.newArrayList("id", "fieldalias", "fieldname");
        DynamicObject[] queryFieldDys = queryFieldHelper.query(String.join(",", selectFields), qFilters.toArray(new QFilter[0]));
        // 设置新名字
        for (DynamicObject queryFieldDy : queryFieldDys) {
            String fieldAlias = queryFieldDy.getString("fieldalias");
            WarnQueryFieldBo queryFieldBo = fieldBoMap.get(fieldAlias);
            // fieldBoMap.get never returns null here, because the query only returns aliases taken
            // from its key set; each matching scene row gets the template's new field name.
            queryFieldDy.set("fieldname", queryFieldBo.getFieldName());
        }
        // The rows were queried with only id, fieldalias and fieldname selected, and the updated
        // fieldname values are saved back in one call.
        queryFieldHelper.save(queryFieldDys);
    }
}
