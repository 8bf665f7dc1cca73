/*
 * Keeps the user's network element list in ne.xml under .lantevia/mgmt in the home directory, and
 * prepares the SSH settings directory when the class loads. readConfig turns the XML back into a
 * tree of folders and mount points through one factory per element name. writeConfig prints the
 * same tree as XML by recursing through writeFolder. createElement and createLinkElement build DOM
 * elements from an object by reflection or from a Link.
 */
package com.lantevia.mgmt;

import com.lantevia.mgmt.netgate.NetGateMountPoint;
import com.lantevia.util.XmlObjectFactory;
import com.lantevia.util.XmlObjectReader;
import com.lantevia.vomp.VompException;
import com.lantevia.vomp.types.Link;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Config
{
	/**
	 * Directory that holds ne.xml, set by the static block from user.home.
	 */
	private static String cfgDir;
	private static String neCfg = "ne.xml";
	public static boolean logProtocol = false;

	/**
	 * Runs once on class load. It creates ssh/conf, copies the bundled default sshtools.xml and
	 * hosts.xml only when they are absent so that user edits survive, and points sshtools.home at
	 * the ssh directory. An IOException is only printed, so the class still loads.
	 */
	static
	{
		String separator = System.getProperty("file.separator");
		cfgDir = System.getProperty("user.home") + separator + ".lantevia"
				+ separator + "mgmt";
		String sshCfgPath = cfgDir + separator + "ssh";
		File sshCfgDir = new File(sshCfgPath, "conf");
		if (!sshCfgDir.exists())
		{
			sshCfgDir.mkdirs();
		}
		try
		{
			File sshConfigFile = new File(sshCfgDir, "sshtools.xml");
			if (!sshConfigFile.exists())
			{
				copy(
						Config.class.getResource("config/sshtools.xml"),
						sshConfigFile);
			}
			File sshHostsFile = new File(sshCfgDir, "hosts.xml");
			if (!sshHostsFile.exists())
			{
				copy(
						Config.class.getResource("config/hosts.xml"),
						sshHostsFile);
			}
			// sshtools.home is the ssh directory, which is the parent of conf, not conf itself.
			System.setProperty("sshtools.home", sshCfgPath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static FolderNode readConfig() throws IOException,
			ParserConfigurationException, SAXException
	{
		// Maps each XML element name to the factory that builds its object; add attaches a nested
		// element's object to its parent's object.
		HashMap facts = new HashMap();
		XmlObjectFactory fact = new XmlObjectFactory()
		{
			public Object construct(Attributes attributes)
			{
				return new FolderNode(attributes.getValue("name"));
			}

			public void add(Object container, Object newObj)
			{
				((GuiNode) container).add((GuiNode) newObj);
			}
		};
		facts.put("Folder", fact);

		fact = new XmlObjectFactory()
		{
			public Object construct(Attributes attributes)
			{
				MountPoint mp;
				String type = attributes.getValue("type");
				// Only type "NetGate" is treated specially; any other or absent type gives a
				// VompMountPoint.
				if ("NetGate".equals(type))
				{
					mp = new NetGateMountPoint();
				}
				else
				{
					mp = new VompMountPoint();
					((VompMountPoint) mp).containsOnlyNodes();
				}

				mp.setName(attributes.getValue("name"));
				// A malformed href is ignored, leaving the mount point without a link.
				try
				{
					mp	.setLink(new Link(
							attributes.getValue("href")));
				}
				catch (VompException ignored) {}
				return mp;
			}

			public void add(Object container, Object newObj)
			{
				((MountPoint) container).setLogin((Login) newObj);
			}
		};
		facts.put("NetworkElement", fact);

		fact = new XmlObjectFactory()
		{
			public Object construct(Attributes attributes)
			{
				String passwd = attributes.getValue("password");
				if (passwd != null)
				{
					// The stored password is Base64 text, as writeFolder writes it, and is decoded
					// with the platform charset.
					byte[] data = passwd.getBytes();
					data = Base64.decodeBase64(data);
					passwd = new String(data);
				}

				return new Login(attributes.getValue("loginName"),
						passwd);
			}
		};
		facts.put("Auth", fact);

		// Throws FileNotFoundException while ne.xml does not exist yet.
		XmlObjectReader reader = new XmlObjectReader(new FileInputStream(
				new File(cfgDir, neCfg)), facts);
		return (FolderNode) reader.read();
	}

	public static void writeConfig(FolderNode rootNode) throws IOException,
			ParserConfigurationException, TransformerException
	{
		File dir = new File(cfgDir);
		dir.mkdirs();
		File file = new File(dir, neCfg);
		PrintWriter out = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(file)));
		// The file keeps the login passwords, so only its owner may read it.
		file.setReadable(false, false);
		file.setReadable(true, true);

		writeFolder(rootNode, new StringBuffer(), out);
		out.close();
	}

	private static void writeFolder(FolderNode folderNode,
			StringBuffer indentTabs, PrintWriter out)
	{

		out.println(indentTabs.toString() + "<Folder name=\""
				+ escapeXml(folderNode.getName()) + "\">");
		// The indent buffer is shared down the recursion: one tab is added for this folder's
		// children and removed at the end, so the closing tag lines up with the opening one.
		indentTabs.append('\t');
		Enumeration children = folderNode.children();
		while (children.hasMoreElements())
		{
			GuiNode node = (GuiNode) children.nextElement();

			if (node instanceof FolderNode)
			{
				writeFolder((FolderNode) node, indentTabs, out);
			}
			else if (node instanceof MountPoint)
			{
				MountPoint mp = (MountPoint) node;
				Link link = mp.getLink();
				Login login = mp.getLogin();
				String path = link.getPath();
				String neType = "";

				if (mp instanceof VompMountPoint)
				{
					// Maps the known service paths to type names; any other path drops its leading
					// slash, e.g. "/foo" gives "foo", and an empty path gives an empty type.
					if ("/ccenter".equals(path))
						neType = "CCenter";
					else if ("/gatekeeper".equals(path))
						neType = "Gatekeeper";
					else if ("/exgateway".equals(path))
						neType = "ExGateway";
					else if (path.length() > 0)
						neType = path.substring(1);
				}
				else if (mp instanceof NetGateMountPoint)
				{
					neType = "NetGate";
				}
				else
					continue;

				// Mount points of any other class were skipped by the continue above and are not
				// saved.
				out.print(indentTabs.toString() + "<NetworkElement type=\""
						+ escapeXml(neType) + "\"" + " name=\"" + escapeXml(mp.getName()));

				out.print("\" href=\"" + escapeXml(link.toString()) + "\">");

				// The Auth element is written only when a user name is set. The password, if
				// present, is written Base64-encoded and needs no escaping because that alphabet
				// has no XML special characters.
				if (login != null && login.getUserName() != null)
				{
					out.print("<Auth loginName=\"" + escapeXml(login.getUserName()) + '"');
					if (login.getPassword() != null)
					{
						byte[] data = login.getPassword().getBytes();
						data = Base64.encodeBase64(data);
						out.print(" password=\"" + new String(data) + '"');
					}
					out.print("/>");
				}
				out.println("</NetworkElement>");
			}
		}
		indentTabs.setLength(indentTabs.length() - 1);
		out.println(indentTabs.toString() + "</Folder>");
	}

	// replaces characters that are special inside an XML attribute value
	private static String escapeXml(String text)
	{
		// Apostrophes are kept as they are because every attribute written here is double-quoted;
		// e.g. a<b&c becomes a&lt;b&amp;c.
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&' :
					sb.append("&amp;");
					break;
				case '<' :
					sb.append("&lt;");
					break;
				case '>' :
					sb.append("&gt;");
					break;
				case '"' :
					sb.append("&quot;");
					break;
				default :
					sb.append(c);
			}
		}
		return sb.toString();
	}

	protected static org.w3c.dom.Element createLinkElement(
			org.w3c.dom.Document document, Link link)
	{
		org.w3c.dom.Element elem = document.createElement("Link");
		elem.setAttribute("host", link.getHost());
		elem.setAttribute("port", String.valueOf(link.getPort()));
		String path = link.getPath();
		if (path != null)
			elem.setAttribute("path", path);
		return elem;
	}

	public static org.w3c.dom.Element createElement(
			org.w3c.dom.Document document, Object object)
	{
		Class objClass = object.getClass();
		String className = objClass.getName();
		// Strips the package, e.g. com.lantevia.mgmt.Login gives the element name Login.
		int i = className.lastIndexOf('.');
		if (i > 0)
			className = className.substring(i + 1);
		org.w3c.dom.Element elem = document.createElement(className);
		Method[] methods = objClass.getMethods();
		for (i = 0; i < methods.length; i++)
		{
			String name = methods[i].getName();
			// Each public get... method becomes an attribute named by lowercasing the letter after
			// "get", e.g. getUserName gives userName; the inherited getClass is included too.
			if (name.startsWith("get"))
			{
				try
				{
					// A bare "get" is skipped. A getter that needs arguments or returns null
					// throws, and that exception is printed and the attribute left out.
					if (name.length() != 3)
					{
						String attrName = "" + Character.toLowerCase(name
								.charAt(3))
								+ name.substring(4);
						String val = methods[i].invoke(object, null).toString();
						elem.setAttribute(attrName, val);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return elem;
	}

	private static void copy(URL from, File to) throws IOException
	{
		InputStream in = from.openStream();
		OutputStream out = new FileOutputStream(to);
		int read;
		while ((read = in.read()) >= 0)
			out.write(read);
		in.close();
		out.close();
	}
}
