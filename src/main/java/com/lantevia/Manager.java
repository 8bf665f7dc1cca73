/*
 * Starts the management console. main sets up rolling file logging first, then builds the main
 * window: it applies a stylesheet-based Metal theme, sets the frame icon, loads the folder tree
 * from configuration and hands the frame and tree to MainFrameCtl.
 */
package com.lantevia;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.Config;
import com.lantevia.mgmt.FolderNode;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.PageCtl;
import com.lantevia.swing.CSSTheme;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class Manager {

	BufferedReader in;
	JFrame frame;
	PageCtl rightPane;

	public static void main(String[] args) {
		initLog();
		if (args.length > 0) {
			StringTokenizer st = new StringTokenizer(args[0], "@");
			String user = st.nextToken(), host;
			if (st.hasMoreTokens()) {
				host = st.nextToken();
			} else {
				host = user;
				user = System.getProperty("user.name");
			}
		}

		Manager manager = new Manager();
		manager.constructMainFrame();
	}


	public PageCtl getRightPane() {
		return rightPane;
	}

	public void constructMainFrame()  {
		// apply the chrome stylesheet as the Metal theme
		MetalLookAndFeel.setCurrentTheme(new CSSTheme(getClass().getResource("mgmt/chrome/style.css")));

		frame = new JFrame("Lantevia Management Console");
		Image frameIcon = Toolkit.getDefaultToolkit().getImage(Chrome.urlOf("images/mgmt-icon.gif"));
		frame.setIconImage(frameIcon);

		Chrome.getIcon("clock");

		// If the configuration file is missing, the error is ignored; any other failure is
		// printed. In either case, or if readConfig returns null, an empty root folder named
		// "Nodes" is used so the window still opens.
		FolderNode rootNode = null;
		try {
			rootNode = Config.readConfig();
		} catch (FileNotFoundException fnfe) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootNode == null) rootNode = new FolderNode("Nodes");

		new MainFrameCtl(frame, rootNode);
	}

	// initialize logging appender
    private static void initLog() {
        try {
        	String separator = System.getProperty("file.separator");
        	// Builds the path <user.home>/.lantevia/mgmt/ssh.log using the platform's separator.
        	String logFile = new StringBuffer().append(System.getProperty("user.home")).append(separator)
        		.append(".lantevia").append(separator).append("mgmt").append(separator).append("ssh.log").toString();
			// Appends to any existing log, and the appender rolls the file over once it passes
			// 100KB.
			RollingFileAppender log = new RollingFileAppender(new PatternLayout(), logFile, true);
			log.setMaxFileSize("100KB");
			BasicConfigurator.configure(log);
        }
        catch (Exception e) {
			// A logging setup failure is only printed, so the console still starts without file
			// logging.
			e.printStackTrace();
        }
    }

}
