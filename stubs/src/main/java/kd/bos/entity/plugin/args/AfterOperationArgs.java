package kd.bos.entity.plugin.args;

/**
 * Stand-in for the host platform: the event after an operation's transaction.
 */
public class AfterOperationArgs {
}
