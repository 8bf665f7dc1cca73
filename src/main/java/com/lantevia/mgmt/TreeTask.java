/*
 * Background work on a VOMP tree node, run by NetWorker. op selects the action. EXPAND and
 * EXPAND_NODES call VompTreeOp.expand with false and true respectively. COLLAPSE replaces the
 * node's children with a single ClockNode and reports the change through the mount point found
 * above the node. Any other op does nothing.
 */
package com.lantevia.mgmt;

public class TreeTask extends Task
{
    public static final int EXPAND = 0,
        EXPAND_NODES = 1, COLLAPSE = 2;

    private GuiNode node;
    private int op;

    public TreeTask (GuiNode node, int op)
    {
        this.node = node;
        this.op = op;
    }

    public void perform (NetWorker worker) throws Exception
    {
        switch (op)
        {
            case EXPAND:
                VompTreeOp.expand (node, false);
                break;

            case EXPAND_NODES:
                VompTreeOp.expand (node, true);
                break;

            case COLLAPSE:
                node.removeAllChildren();
                node.add (new ClockNode());
                VompMountPoint mp = VompTreeOp.findMountPoint (node,
                    new StringBuffer());
                // An exception here, or from expand, is caught by NetWorker, which shows it and
                // drops the remaining tasks.
                mp.fireChanged (node);
                break;
        }
    }
}
