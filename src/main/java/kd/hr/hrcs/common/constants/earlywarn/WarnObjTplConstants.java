package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警对象模板常量
 */
public interface WarnObjTplConstants {
}
