/*
 * Describes one menu entry with a name, a sort priority, an optional icon and a lock flag, and its
 * action is left to onClicked in subclasses. Options with a lower priority sort first.
 */
package com.dalvetec.infinitestudio;

public abstract  class MenuOption implements Comparable<MenuOption> {

    public String name = "";
    public int priority = 0;
    /**
     * Without an icon constructor resId keeps this drawable, but hasIcon stays false.
     */
    public int resId = R.drawable.indent;
    public boolean hasIcon = false;
    public boolean locked = false;

    public abstract void onClicked();

    public MenuOption(String name, int priority) {
        super();
        this.name = name;
        this.priority = priority;
    }

    public MenuOption(String name, int priority, int resId) {
        super();
        this.name = name;
        this.priority = priority;
        this.resId = resId;
        this.hasIcon = true;
    }

    public MenuOption(String name, int priority, int resId, boolean locked) {
        super();
        this.name = name;
        this.priority = priority;
        this.resId = resId;
        this.locked = locked;
        this.hasIcon = true;
    }

    @Override
    public int compareTo(MenuOption another) {
        // Sorts in ascending order of priority, so a priority of 2 compared with 5 gives -3 and
        // the option with 2 goes first.
        return this.priority - another.priority;
    }

}
