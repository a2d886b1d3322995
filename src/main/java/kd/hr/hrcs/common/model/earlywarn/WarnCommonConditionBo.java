/*
 * Holds the identity of one common condition of a scene: ruleValueUnique is its key, name a
 * localized label, and mustInput marks it required. The scheme save tests pair scheme conditions
 * with the scene's by this key, and WarnBaseConditionBo extends it with the chosen value.
 */
package kd.hr.hrcs.common.model.earlywarn;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 预警场景的常用条件，场景 commoncondition JSON 中的一项
 */
public class WarnCommonConditionBo {

    private String ruleValueUnique;
    private LocaleString name;
    private boolean mustInput;

    public String getRuleValueUnique() {
        return ruleValueUnique;
    }

    public void setRuleValueUnique(String ruleValueUnique) {
        this.ruleValueUnique = ruleValueUnique;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
