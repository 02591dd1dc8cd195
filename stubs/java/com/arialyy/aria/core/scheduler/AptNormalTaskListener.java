// Stand-in for Aria's AptNormalTaskListener (see Aria): the base of the generated listener proxies.
package com.arialyy.aria.core.scheduler;

public abstract class AptNormalTaskListener<TASK> {
    public abstract void setListener(Object obj);

    public void onPre(TASK task) {
    }

    public void onTaskStop(TASK task) {
    }

    public void onTaskResume(TASK task) {
    }

    public void onTaskFail(TASK task, Exception e) {
    }

    public void onTaskRunning(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }
}
