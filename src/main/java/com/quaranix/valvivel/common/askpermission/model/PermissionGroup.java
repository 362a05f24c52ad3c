/*
 * Holds one brand's title, name and ordered steps for the permission tutorial.
 */
package com.quaranix.valvivel.common.askpermission.model;

import java.util.ArrayList;

/**
 * The permission steps of one phone brand: name is the lower-case brand, title what the list shows.
 */
public class PermissionGroup {
    private String title;
    private String name;
    /**
     * Starts empty, so a group with no steps set still returns a list.
     */
    private ArrayList<PermissionChild> children = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<PermissionChild> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<PermissionChild> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        // Shows only the number of steps, not their contents.
        return "PermissionGroup{title='" + title + "', name='" + name + "', children=" + children.size() + '}';
    }
}
