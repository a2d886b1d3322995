package kd.bos.entity.validate;

/**
 * Stand-in for the host platform: how grave a validation error is.
 */
public enum ErrorLevel {
    Error
}
