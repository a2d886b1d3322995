package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警场景常量
 */
public interface WarningSceneConstants {
}
