package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警方案基础条件常量
 */
public interface WarnSchemeBaseConditionConstants {
}
