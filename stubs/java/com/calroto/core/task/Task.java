// Stand-in for the messaging SDK's internal Task: a unit of work with one parameter and reported errors.
package com.calroto.core.task;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<P, R> {
    private final P param;
    private final List<TaskError> errors = new ArrayList<>();

    public Task(P param) {
        this.param = param;
    }

    protected abstract R run(P param) throws Exception;

    public void reportError(TaskError error) {
        errors.add(error);
    }
}
