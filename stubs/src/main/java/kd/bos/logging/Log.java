package kd.bos.logging;

/**
 * Stand-in for the host platform's log: writes to stderr.
 */
public class Log {

    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void error(String message, Throwable throwable) {
        System.err.println("ERROR " + name + " " + message + " " + throwable);
    }
}
