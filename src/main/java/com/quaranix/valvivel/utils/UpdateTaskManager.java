/*
 * Keeps one shared set of in-progress task objects, so callers can check isTaskAdded before adding
 * a duplicate. It also holds the current UpdateBean so URLs can be matched against its uri.
 */
package com.quaranix.valvivel.utils;

import com.quaranix.valvivel.data.bean.UpdateBean;

import java.util.HashSet;
import java.util.Set;

import logging.core.Logger;

public class UpdateTaskManager {
    private static UpdateTaskManager instance;
    /**
     * Membership uses the tasks' equals and hashCode, so adding an equal task twice keeps one
     * entry.
     */
    private Set<Object> tasks = new HashSet<>();
    private UpdateBean updateBean;

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    private UpdateTaskManager() {
    }

    public static UpdateTaskManager getInstance() {
        if (instance == null) {
            instance = new UpdateTaskManager();
        }
        return instance;
    }

    public boolean isTaskAdded(Object task) {
        return tasks.contains(task);
    }

    public void removeTask(Object task) {
        tasks.remove(task);
        Logger.tag("KeepTaskUnique").log("completeTask() called with: task = ["+task+"]");
    }

    public void addTask(Object task) {
        tasks.add(task);
        Logger.tag("KeepTaskUnique").log("addTask() called with: task = ["+task+"]");
    }

    public boolean isUpdateUrl(String url) {
        // False until setUpdateBean gets a non-null bean. After that it is true when url ends with
        // the bean's uri, and url must be non-null.
        return updateBean != null && url.endsWith(updateBean.getUri());
    }

}
