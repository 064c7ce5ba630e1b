package com.netease.cm.core.module.task.internal.base;

public interface Task<Params> extends Runnable {

    /**
     * Task states, declared in lifecycle order: pending, running, then finished.
     */
    enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,

        /**
         * Indicates that the task is running.
         */
        RUNNING,

        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

}
