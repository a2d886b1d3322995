/*
 * Adds a row id and a changeShowName flag to the shared query-field model. In the template save
 * test, a rename sent with the flag reaches the scenes' copies of that alias, except a copy
 * already marked ischangeshowname.
 */
package kd.hr.hrcs.common.model.earlywarn;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * 预警查询字段，由选项变量 queryFields 填充
 */
public class WarnQueryFieldBo extends QueryFieldCommonBo {

    private String id;
    private boolean changeShowName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isChangeShowName() {
        return changeShowName;
    }

    public void setChangeShowName(boolean changeShowName) {
        this.changeShowName = changeShowName;
    }
}
