package com.lantevia.mgmt.menu;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;

import sxul.Controller;

/**
 * Base for context menus: obj is the node the menu acts on, and attrs holds shared values such as
 * "mainCtl".
 */
public abstract class MenuCtl extends Controller {
    protected Object obj;
    protected HashMap attrs;
    protected JComponent view;
    
    public MenuCtl() {
    }
    
    public Object getAttribute(String name) {
        // attrs must be assigned before any action runs; otherwise this throws
        // NullPointerException.
        return attrs.get(name);
    }
    
    public abstract void addMenuItems(JMenu menu);
    
    private Action defaultAction;

    /**
     * Gets the defaultAction property.
     * 
     * @return Returns the defaultAction.
     */
    public Action getDefaultAction() {
        return defaultAction;
    }

    /**
     * Sets the defaultAction property.
     * 
     * @param action
     *            The defaultAction to set.
     */
    public void setDefaultAction(Action action) {
        this.defaultAction = action;
    }
}
