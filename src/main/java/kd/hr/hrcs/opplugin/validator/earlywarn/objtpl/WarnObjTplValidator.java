/*
 * Refuses to delete a warn object template while any warn scene still points to it through its
 * warnobjtpl field. On the delete operation, each template in the request is looked up in
 * hrcs_warnscene. Each template that is still referenced gets one error listing every referring
 * scene by name. Any other operation returns at once without querying.
 */
package kd.hr.hrcs.opplugin.validator.earlywarn.objtpl;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 预警对象模板校验器：被预警场景引用的模板不能删除
 */
public class WarnObjTplValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Other operation keys pass without this check.
        if (!HRStringUtils.equals(this.getOperateKey(), "delete")) {
            return;
        }
        HRBaseServiceHelper sceneHelper = new HRBaseServiceHelper("hrcs_warnscene");
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // One query runs per template, reading only the scene name and template reference.
            DynamicObjectCollection sceneDys = sceneHelper.queryOriginalCollection("name,warnobjtpl",
                    new QFilter[]{new QFilter("warnobjtpl", "=", dataEntity.getDataEntity().getPkValue())});
            if (!sceneDys.isEmpty()) {
                // Names are wrapped in Chinese quotation marks and joined by a full-width comma,
                // so scenes A and B appear as “A”，“B”. The template test expects the message
                // prefixed with the template number, as TPL01：.
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("删除失败，该预警对象模板已被预警场景%1$s引用。",
                                "WarnObjTplValidator_0",
                                "hrmp-hrcs-warn-opplugin",
                                new Object[0]),
                        sceneDys.stream().map(it -> "“" + it.getString("name") + "”").collect(Collectors.joining("，"))));
            }
        }
    }
}
