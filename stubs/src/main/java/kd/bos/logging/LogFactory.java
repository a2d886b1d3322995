package kd.bos.logging;

/**
 * Stand-in for the host platform's log factory.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
