/*
 * Adds a validator that runs only on the "save" operation and rejects each record in the batch
 * whose three receiver entry collections (rcfixentryentity, rcrelationentryentity,
 * rcroleentryentity) are all missing or empty, attaching a localized error message to that record.
 */
package kd.hr.hrcs.opplugin.web.earlywarn;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class WarnReceiverSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                String operation =getOperateKey();
                // The validator is bound to every operation of this plugin, so it returns at once
                // for any operate key other than exactly "save", and those operations pass
                // unchecked.
                if (!HRStringUtils.equals(operation,"save")){
                    return;
                }
                // 校验批次中的每条记录
                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObjectCollection rcfixEntryEntity= (DynamicObjectCollection) extendedDataEntity.getValue("rcfixentryentity");
                    DynamicObjectCollection rcrelationEntryEntity= (DynamicObjectCollection) extendedDataEntity.getValue("rcrelationentryentity");
                    DynamicObjectCollection rcroleEntryEntity= (DynamicObjectCollection) extendedDataEntity.getValue("rcroleentryentity");
                    // A record passes if at least one collection has a row, and a null collection
                    // counts as empty; for example, one fixed receiver with no relation or role
                    // rows is accepted.
                    if ((rcfixEntryEntity==null||rcfixEntryEntity.size()==0)&&(rcrelationEntryEntity==null||rcrelationEntryEntity.size()==0)&&(rcroleEntryEntity==null||rcroleEntryEntity.size()==0)){
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("保存失败，请设置“消息接收人”。","WarnSchemeEditPlugin_12","hrmp-hrcs-warn-formplugin",new Object[0]));
                    }
                }
            }
        });
    }
}
