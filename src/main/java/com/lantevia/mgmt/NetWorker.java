/*
 * Runs queued Task objects one after another on a single background thread. Any thread adds work
 * with scheduleTask. For each task, run clears the status line, takes the next task, starts the
 * progress indicator, performs the task and then stops the indicator. When a task throws, the
 * error is shown and every queued task is dropped. A dialog given to setProgressDialog is disposed
 * when the current task ends.
 */
package com.lantevia.mgmt;

import com.lantevia.util.SynchronizedQueue;

import javax.swing.JDialog;

public class NetWorker extends Thread
{
    private MainFrameCtl mainCtl;
    private SynchronizedQueue 
        taskQueue = new SynchronizedQueue();
	private JDialog progressDlg;

    public NetWorker (MainFrameCtl mainCtl)
    {
        super ("NetWorker");
		this.mainCtl = mainCtl;
    }

    public void scheduleTask (Task task)
    {
        taskQueue.enqueue (task);
    }

    public void removeAllTasks()
    {
        taskQueue.removeAll();
    }

	public MainFrameCtl getMainCtl()
	{
		return mainCtl;
	}

	public void setProgressDialog (JDialog dlg)
	{
		progressDlg = dlg;	
	}

	public void showStatus (String msg)
	{
		mainCtl.showStatus (msg);
	}

    public void run()
    {
        for (;;)
        {
			mainCtl.showStatus (null);
			
			
            Task task = (Task) taskQueue.dequeue();
            // A null from the queue ends the loop, and with it the thread.
            if (task == null)
            	break;

			// Task was fetched to perform:
			//
			mainCtl.getProgress().start();
			try
			{
				// Do the task here:
				//
                task.perform (this);
			}
			catch (Throwable ex)
			{
				// Report the failure and drop the remaining tasks:
				//
				stopProgress();
				// On failure stopProgress runs both here and after the catch. With one start the
				// count goes from 1 to 0, and the second stop leaves it at 0 because Progress.stop
				// does not go below zero.
				ex.printStackTrace();
				new ExceptionPane (mainCtl.getView(), ex);
				removeAllTasks();
			}
			
			// The task is done, switch progress off
			//
			stopProgress();
        }
    }

	public void stopProgress()
	{
		if (progressDlg != null)
		{
			progressDlg.dispose();
			// Cleared so that the dialog is disposed only once.
			progressDlg = null;
		}
		
		mainCtl.getProgress().stop();
	}
}
