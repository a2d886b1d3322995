package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警方案字段常量
 */
public interface WarnSchemeFieldConstants {
}
