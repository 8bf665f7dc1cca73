/*
 * Builds and drives the main window: a tree over the given root folder on the left, the PageCtl
 * view on the right, and a status bar with a progress icon below. The constructor wires the tree
 * model, renderer, TreeCtl and PageCtl to one shared NetWorker, shows the frame, then starts the
 * worker and registers itself as a listener on the root. Because GuiNode events climb to the first
 * node with listeners, each node event that reaches the root saves the tree by passing the root to
 * Config.writeConfig. On exit, connectors collected through addConnection are disconnected before
 * the JVM stops.
 */
package com.lantevia.mgmt;

import com.lantevia.mgmt.netgate.NetGateConnector;
import com.lantevia.mgmt.netgate.NetGateMountPoint;
import com.lantevia.vomp.VompConnector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class MainFrameCtl implements TreeNodeListener {
  JFrame view;
  Action addVoipTree;
  Action addNetGate;
  Action remove;
  Action properties;
  Action disconnectA;
  FolderNode rootNode;
  JTree tree;
  JLabel statusBar;
  PageCtl pageCtl;
  /**
   * Connectors registered through addConnection. Exit disconnects each one, treating any that is
   * not a VompConnector as a NetGateConnector.
   */
  LinkedList connections = new LinkedList();
  TreeCtl treeCtl;
  NetWorker networker;
  Progress progress;

  public MainFrameCtl(JFrame frame, GuiNode rootNode) {
    view = frame;
    this.rootNode = (FolderNode) rootNode;
    tree = new JTree();
    tree.setModel(new MgmtTreeModel(tree, rootNode));
    tree.setScrollsOnExpand(true);
    tree.setCellRenderer(new MgmtTreeCellRenderer());
    networker = new NetWorker(this);
    treeCtl = new TreeCtl(tree, networker);
    treeCtl.setMainFrameCtl(this);
    pageCtl = new PageCtl(networker, this);
    JScrollPane treeScrollPane = new JScrollPane(tree);
    // Setting the divider at 180 pixels gives the tree that width out of the 700-pixel frame set
    // below.
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane,
                                          pageCtl.getView());
    splitPane.setContinuousLayout(true);
    splitPane.setOneTouchExpandable(true);
    splitPane.setDividerLocation(180);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    frame.getContentPane().add(splitPane);
    JPanel pan = new JPanel(new BorderLayout());
    statusBar = new JLabel(" ");
    progress = new Progress(Chrome.getIcon("progress1"));
    pan.add(progress, BorderLayout.WEST);
    pan.add(statusBar, BorderLayout.CENTER);
    frame.getContentPane().add(pan, BorderLayout.SOUTH);
    frame.setSize(700, 500);
    frame.setLocationRelativeTo(null);
    // The worker starts only after the frame is shown, and the root listener is attached last, so
    // node events fired before this point are not saved through it.
    frame.show();
    networker.start();
    rootNode.addTreeNodeListener(this);
  }

  public JFrame getView() {
    return view;
  }

  public JTree getTree() {
    return tree;
  }

  public Progress getProgress() {
    return progress;
  }

  public NetWorker getWorker() {
    return networker;
  }

  public void showStatus(String text) {
    // Null becomes a single space, matching the label's initial text, so the label stays non-empty
    // and keeps its line height.
    if(text == null) text = " ";
    statusBar.setText(text);
  }

  public PageCtl getPageCtl() {
    return pageCtl;
  }

  public TreeCtl getTreeCtl() {
    return treeCtl;
  }

  public void addConnection(Object pcon) {
    connections.add(pcon);
  }

  private JMenuBar createMenu() {
    JMenuBar menuBar = new JMenuBar();
    JMenu menu = new JMenu("Node");
    menu.setMnemonic('N');
    Action action =	new AbstractAction("Add Lantevia Tree", loadIcon("new-mountpoint.gif")) {
      public void actionPerformed(ActionEvent e) {
      }
    };
    action.putValue(Action.SHORT_DESCRIPTION, "Add Lantevia Tree");
    addVoipTree = action;
    JMenuItem item = menu.add(action);
    item.setMnemonic('V');

    action =	new AbstractAction("Add NetGate", loadIcon("new-netgate.gif")) {
      public void actionPerformed(ActionEvent e) {
      }
    };
    action.putValue(Action.SHORT_DESCRIPTION, "Add NetGate");
    addNetGate = action;
    item = menu.add(action);
    item.setMnemonic('N');

    action =	new AbstractAction("Remove", loadIcon("remove.gif")) {
      public void actionPerformed(ActionEvent e) {
        GuiNode selectedNode = (GuiNode) tree.getLastSelectedPathComponent();
        Object userObject = selectedNode.getUserObject();
        // Only direct children of the root (level 1) are removed; deeper selections are ignored.
        // The mount point in the user object is disconnected before the node is detached. The
        // model is then told that the parent's structure changed, and the tree is saved.
        if(selectedNode.getLevel() == 1) {
          try {
            GuiNode parent = (GuiNode) selectedNode.getParent();
            if(userObject instanceof VompMountPoint)
              ( (VompMountPoint) userObject).disconnect();
            else if(userObject instanceof NetGateMountPoint)
              ( (NetGateMountPoint) userObject).disconnect();
            parent.remove(selectedNode);
            ((MgmtTreeModel) tree.getModel()).nodeStructureChanged(parent);
            Config.writeConfig(rootNode);
          } catch(Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    };
    action.putValue(Action.SHORT_DESCRIPTION, "Remove selected");
    remove = action;
    item = menu.add(action);
    item.setMnemonic('R');

    action = new AbstractAction("Properties", loadIcon("properties.gif")) {
      public void actionPerformed(ActionEvent e) {
        Object selectedObject = tree.getLastSelectedPathComponent();
        // Returns quietly when nothing is selected or the selection is not a GuiNode.
        if(! (selectedObject instanceof GuiNode)) return;
        GuiNode selectedNode = (GuiNode) selectedObject;
        if(selectedNode.getUserObject() instanceof VompMountPoint) {
        } else if(selectedNode.getUserObject() instanceof NetGateMountPoint) {
        }
      }
    };
    action.putValue(Action.SHORT_DESCRIPTION, "Properties");
    properties = action;
    item = menu.add(action);
    item.setMnemonic('P');

    action = new AbstractAction("Disconnect", loadIcon("disconnect.gif")) {
      public void actionPerformed(ActionEvent e) {
        try {
          TreePath path = tree.getSelectionPath();
          GuiNode node = (GuiNode) path.getLastPathComponent();
          if(node.getUserObject() instanceof MountPoint) {
            MountPoint mp = (MountPoint) node.getUserObject();
            // Acts only on a connected mount point. After disconnecting, it drops the node's
            // children and collapses the path so the tree stops showing them, then clears the page
            // area.
            if(mp.getState() != MountPoint.CONNECTED) return;
            mp.disconnect();
            node.removeAllChildren();
            ((MgmtTreeModel) tree.getModel()).nodeStructureChanged(node);
            tree.collapsePath(path);
            pageCtl.showNothing();
            System.gc();
          }
        } catch(Exception ex) {
          ex.printStackTrace();
          // Errors here are printed and also shown in an ExceptionPane over the main frame.
          new ExceptionPane(view, ex);
        }
      }
    };
    action.putValue(Action.SHORT_DESCRIPTION, "Disconnect selected");
    disconnectA = action;
    item = menu.add(action);
    item.setMnemonic('D');

    menu.addSeparator();

    action =	new AbstractAction("Exit") {
      public void actionPerformed(ActionEvent e) {
        // Exit disposes the frame first; the window-closing handler calls exit without disposing.
        view.dispose();
        exit();
      }
    };
    item = menu.add(action);
    item.setMnemonic('X');
    menuBar.add(menu);

    menu = new JMenu("Edit");
    menu.setMnemonic('E');
    menuBar.add(menu);

    menu = new JMenu("View");
    menu.setMnemonic('V');
    menuBar.add(menu);

    menu = new JMenu("Help");
    menu.setMnemonic('H');
    action =	new AbstractAction("About") {
          public void actionPerformed(ActionEvent e) {
          }
    };
    item = menu.add(action);
    item.setMnemonic('A');
    menuBar.add(menu);
    return menuBar;
  }

  private ImageIcon loadIcon(String fileName) {
    // Resolved relative to this class's package, so the image files sit in an images folder beside
    // MainFrameCtl.
    return new ImageIcon(getClass().getResource("images/" + fileName));
  }

  public void exit() {
    // Each disconnect has its own try, so one failing connector does not stop the rest, and
    // System.exit runs either way.
    try {
      Iterator iter = connections.iterator();
      while(iter.hasNext()) {
        Object connector = iter.next();
        try {
          if(connector instanceof VompConnector)
            ( (VompConnector) connector).disconnect();
          else
            ( (NetGateConnector) connector).disconnect();
        } catch(Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    System.exit(0);
  }

  /**
   * All four listener callbacks react the same way, by saving the whole tree.
   */
  public void childAdded(GuiNode child) {
    writeConfig();
  }

  public void childRemoved(GuiNode parent, GuiNode child) {
    writeConfig();
  }

  public void nodeChanged(GuiNode node) {
    writeConfig();
  }

  public void nodeStructureChanged(GuiNode node) {
    writeConfig();
  }

  private void writeConfig() {
    try {
      Config.writeConfig(rootNode);
    } catch(Exception e) {
      e.printStackTrace();
      new ExceptionPane(view, e);
    }
  }
}
