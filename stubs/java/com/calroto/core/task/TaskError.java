// Stand-in for the messaging SDK's internal TaskError: what failed in a task and why.
package com.calroto.core.task;

public class TaskError {
    private final Task task;
    private final Object param;
    private final String message;
    private final Throwable cause;

    public TaskError(Task task, Object param, String message, Throwable cause) {
        this.task = task;
        this.param = param;
        this.message = message;
        this.cause = cause;
    }
}
