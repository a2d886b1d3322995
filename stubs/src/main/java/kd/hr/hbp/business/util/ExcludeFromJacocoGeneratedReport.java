package kd.hr.hbp.business.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform: marks a class that coverage reports leave out.
 */
@Target(ElementType.TYPE)
public @interface ExcludeFromJacocoGeneratedReport {
}
