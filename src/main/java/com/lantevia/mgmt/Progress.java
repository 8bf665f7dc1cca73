/*
 * Small animated busy indicator. The icon is a strip of four equal-width frames placed side by
 * side. The constructor starts a thread that repaints every 200 ms. paint draws the next frame
 * while at least one start is outstanding and clears the area otherwise. start and stop nest
 * through a counter.
 */
package com.lantevia.mgmt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class Progress extends JComponent implements Runnable
{
	private Icon icon;
	/**
	 * Number of outstanding start calls. The animation runs while it is above zero.
	 */
	private int runningCnt = 0;
	private int frameIdx = 0;
	
	public Progress (Icon icon)
	{
		super();
		
		this.icon = icon;
		new Thread (this).start();
	}

	public void paint (Graphics g)
	{

		if (runningCnt > 0)
		{
			// The icon must be an ImageIcon, or this cast throws.
			Image img = ((ImageIcon) icon).getImage();
			// Each frame is a quarter of the strip's width. For a 64-pixel strip, frames are 16
			// pixels wide, and frameIdx 2 copies source x 32 to 48.
			int width = img.getWidth (null) / 4;
			int height = img.getHeight (null);
			g.drawImage (img,
				0, 0, width, height, width * frameIdx, 0, width * (frameIdx + 1), height,
				null);
			frameIdx++;
			// Wraps the index from 3 back to 0.
			frameIdx &= 3;
		}
		else
		{
			// Clears a fixed 16x16 area, whatever the component's actual size.
			g.clearRect (0, 0, 16, 16);
		}
	}

		/** overrides JComponent.getPreferredSize() **/
	public Dimension getPreferredSize()
	{
		return new Dimension(icon.getIconWidth() / 4, icon.getIconHeight());
	}

		/** overrides JComponent.getMaximumSize() **/
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

		/** overrides JComponent.getMinimumSize() **/
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
	
	public void start()
	{
		++runningCnt;
	}
	
	public void stop()
	{
		if (runningCnt > 0)
			--runningCnt;
	}

	public void run()
	{
		try	
		{
			for(;;)
			{
				repaint();
				Thread.sleep(200);
			}
		}
		catch (InterruptedException e) {}
	}
}
