package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警场景字段常量
 */
public interface WarnSceneFieldConstants {
}
