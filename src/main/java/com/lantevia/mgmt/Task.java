package com.lantevia.mgmt;

/**
    Abstract base class to represent task for being done in the
    background. Subclasses have to implement the perform() method.
**/
public abstract class Task
{
    /**
     * An exception thrown here is shown to the user, and NetWorker drops all remaining queued
     * tasks.
     */
    public abstract void perform (NetWorker worker) throws Exception;
}
