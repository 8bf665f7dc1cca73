/*
 * Builds a popup for any object by loading a menu controller named after the object's class, and
 * gives that controller the object and one attribute map, shared by every menu, that holds the
 * main controller.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.MainFrameCtl;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class MenuProvider {
    HashMap attrs = new HashMap();
    
    public MenuProvider(MainFrameCtl mainCtl) {
        attrs.put("mainCtl", mainCtl);
    }
    
    public JPopupMenu createMenuFor(Object obj) {
        String className = obj.getClass().getName();
        // For com.lantevia.mgmt.FolderNode the simple name FolderNode gives the class
        // com.lantevia.mgmt.menu.FolderNodeMenu.
        int i = className.lastIndexOf('.');
        if (i >= 0) {
            className = className.substring(i + 1);
        }
        
        try {
            JMenu menu = new JMenu();
            MenuCtl menuCtl = (MenuCtl) Class.forName("com.lantevia.mgmt.menu." + className + "Menu").newInstance();
            menuCtl.obj = obj;
            menuCtl.attrs = attrs;
            menuCtl.addMenuItems(menu);
            return menu.getPopupMenu();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
