/*
 * Single-method callback that is handed an int id together with a Task.
 */
package com.solvimex.sdkkit.framework.task;

public interface TaskListener {

    void handleTask(int id, Task task);
}
