/*
 * Reads and rewrites calculated-field rows in hrcs_warncalfield, each tied to its owner by source
 * warnfield and the owner's id in sourceid. The loader and the save path both build their filter
 * with sourceQFilter, so rows written by saveCalFieldsForWarnObjTpl are the ones
 * loadAllFieldCalFieldsBySourceId finds later. The instance holds no state and is shared through
 * getInstance.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

/**
 * 计算字段服务：计算字段记录来源为 warnfield，sourceid 为所属的预警对象模板或预警场景
 */
public class WarnCalcFieldService {

    private static final WarnCalcFieldService INSTANCE = new WarnCalcFieldService();

    public static WarnCalcFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * A null sourceId fails on unboxing into the long parameter of sourceQFilter.
     */
    public DynamicObject[] loadAllFieldCalFieldsBySourceId(Long sourceId) {
        return new HRBaseServiceHelper("hrcs_warncalfield").query("id,number,name", new QFilter[]{sourceQFilter(sourceId)});
    }

    /**
     * 保存预警对象模板的计算字段，已存在的模板先清除原有的计算字段
     */
    public void saveCalFieldsForWarnObjTpl(boolean fromDatabase, long objTplId, List<WarnCalFieldBo> calFields) {
        HRBaseServiceHelper calFieldHelper = new HRBaseServiceHelper("hrcs_warncalfield");
        // For a template already stored, all its calculated-field rows are deleted first, so the
        // save replaces the whole set. Saving [cal_01] over [cal_01, cal_02] leaves one cal_01
        // row.
        if (fromDatabase) {
            calFieldHelper.deleteByFilter(new QFilter[]{sourceQFilter(objTplId)});
        }
        // With an empty calFields list an empty collection is saved, so a stored template ends
        // with no calculated fields.
        DynamicObjectCollection calFieldCol = new DynamicObjectCollection();
        for (WarnCalFieldBo calField : calFields) {
            DynamicObject calFieldDy = calFieldHelper.generateEmptyDynamicObject();
            calFieldDy.set("number", calField.getFieldNumber());
            calFieldDy.set("name", calField.getFieldName());
            calFieldDy.set("source", "warnfield");
            calFieldDy.set("sourceid", objTplId);
            calFieldCol.add(calFieldDy);
        }
        calFieldHelper.save(calFieldCol);
    }

    private QFilter sourceQFilter(long sourceId) {
        return new QFilter("source", "=", "warnfield").and(new QFilter("sourceid", "=", sourceId));
    }
}
