package kd.hr.hbp.common.util;

/**
 * Stand-in for the host platform's HR string helpers, handed on to commons-lang3.
 */
public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
