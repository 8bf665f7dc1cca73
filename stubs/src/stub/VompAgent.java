/*
 * STAND-IN, not product code: the VOMP agent's line protocol (vpacadm) over the stand-in's SSH
 * server, answered from in-memory trees per service, loaded from stubs/trees.txt.
 */
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Trees file lines: SERVICE PATH TYPE[(range)] FLAGS [VALUE], flags as in an entry (w/r, d/-),
 * parents before their children.
 */
public class VompAgent {
    /** service name -> (path -> Node) */
    private Map services = new HashMap();
    private List sessions = new ArrayList();

    public VompAgent(File trees) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(trees));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            StringTokenizer st = new StringTokenizer(line);
            String service = st.nextToken();
            Node node = new Node();
            node.path = st.nextToken();
            String type = st.nextToken();
            int i = type.indexOf('(');
            node.type = i < 0 ? type : type.substring(0, i);
            node.range = i < 0 ? null : type.substring(i + 1, type.length() - 1);
            String flags = st.nextToken();
            node.writable = flags.charAt(0) == 'w';
            node.dynamic = flags.charAt(1) == 'd';
            node.value = st.hasMoreTokens() ? st.nextToken("").trim() : "";
            node.name = node.path.equals("/") ? "/" : node.path.substring(node.path.lastIndexOf('/') + 1);
            Map tree = (Map) services.get(service);
            if (tree == null)
                services.put(service, tree = new HashMap());
            tree.put(node.path, node);
            if (!node.path.equals("/"))
                ((Node) tree.get(parentOf(node.path))).children.add(node);
        }
        reader.close();
    }

    static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i == 0 ? "/" : path.substring(0, i);
    }

    Session newSession() {
        return new Session();
    }

    /** Changes a value as the agent itself would, telling every session that asked to be notified. */
    public synchronized String set(String service, String path, String value) {
        Node node = (Node) ((Map) services.get(service)).get(path);
        if (node == null)
            return "ERROR No such attribute: " + path;
        if (node.type.equals("NODE"))
            return "ERROR Not an attribute: " + path;
        if (!node.writable)
            return "ERROR Read-only attribute: " + path;
        String error = node.check(value);
        if (error != null)
            return "ERROR " + error;
        node.value = value;
        for (Iterator iter = sessions.iterator(); iter.hasNext();)
            ((Session) iter.next()).changed(service, path, node.shownValue());
        return "OK";
    }

    static class Node {
        String name, path, type, range, value;
        boolean writable, dynamic;
        List children = new ArrayList();

        String entry() {
            String r = range;
            if (type.equals("NODE")) {
                int subnodes = 0;
                for (Iterator iter = children.iterator(); iter.hasNext();)
                    if (((Node) iter.next()).type.equals("NODE"))
                        subnodes++;
                r = subnodes + "/" + children.size();
            }
            return type + (r == null ? "" : "(" + r + ")") + " -" + (writable ? 'w' : 'r')
                + (dynamic ? 'd' : '-') + " " + name + (type.equals("NODE") ? "" : " " + shownValue());
        }

        String shownValue() {
            return type.equals("PASSWD") ? "******" : value;
        }

        /** Null when the value suits the type and range, else the reason. */
        String check(String v) {
            if (type.equals("NUMERIC")) {
                try {
                    Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    return "Not a number: " + v;
                }
            } else if (type.equals("BOOLEAN")) {
                if (!v.equals("TRUE") && !v.equals("FALSE"))
                    return "BOOLEAN value can be TRUE or FALSE, not: " + v;
            } else if (type.equals("ENUM")) {
                if (!("," + range + ",").contains("," + v + ","))
                    return "Value out of range (" + range + "): " + v;
            } else if (type.equals("STRING")) {
                if (range != null && v.length() > Integer.parseInt(range))
                    return "String is too long: " + v;
            } else if (type.equals("IPADDR")) {
                String[] parts = v.split("\\.", -1);
                if (parts.length != 4)
                    return "Invalid IP address: " + v;
                for (int i = 0; i < 4; i++) {
                    try {
                        int b = Integer.parseInt(parts[i]);
                        if (b < 0 || b > 255)
                            return "Invalid IP address: " + v;
                    } catch (NumberFormatException e) {
                        return "Invalid IP address: " + v;
                    }
                }
            }
            return null;
        }
    }

    /** One vpacadm run: a line in, its reply lines out. */
    class Session extends StandIn.Exec {
        private String service;
        private Map tree;
        private String cwd = "/";
        private List notifyPaths = new ArrayList();

        protected int execute() throws Exception {
            synchronized (VompAgent.this) {
                sessions.add(this);
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0)
                        answer(line);
                }
            } finally {
                synchronized (VompAgent.this) {
                    sessions.remove(this);
                }
            }
            return 0;
        }

        private void answer(String line) throws IOException {
            StringTokenizer st = new StringTokenizer(line);
            String cmd = st.nextToken();
            String arg = st.hasMoreTokens() ? st.nextToken() : null;
            if (cmd.equals("connect")) {
                synchronized (VompAgent.this) {
                    tree = (Map) services.get(arg);
                }
                if (tree == null) {
                    send("ERROR Unknown service: " + arg);
                    return;
                }
                service = arg;
                send("OK");
            } else if (tree == null) {
                send("ERROR Not connected");
            } else if (cmd.equals("get") && "-l".equals(arg) && st.hasMoreTokens()) {
                Node node = node(st.nextToken());
                send(node == null ? "ERROR No such node" : node.entry());
            } else if (cmd.equals("cd") && arg != null) {
                Node node = node(arg);
                if (node == null || !node.type.equals("NODE")) {
                    send("ERROR No such node: " + arg);
                    return;
                }
                cwd = node.path;
                send("OK");
            } else if (cmd.equals("ls") && ("-l".equals(arg) || "-ln".equals(arg))) {
                StringBuffer sb = new StringBuffer();
                synchronized (VompAgent.this) {
                    for (Iterator iter = node(cwd).children.iterator(); iter.hasNext();) {
                        Node child = (Node) iter.next();
                        if (arg.equals("-l") || child.type.equals("NODE") || child.type.equals("LINK"))
                            sb.append(child.entry()).append('\n');
                    }
                }
                send(sb.append("OK").toString());
            } else if (cmd.equals("notify") && arg != null) {
                if (node(arg) == null) {
                    send("ERROR No such node: " + arg);
                    return;
                }
                notifyPaths.add(arg);
                send("OK");
            } else if (cmd.equals("set") && arg != null && st.hasMoreTokens()) {
                String value = st.nextToken("").trim();
                send(set(service, arg, value));
            } else {
                send("ERROR Unknown command: " + line);
            }
        }

        private Node node(String path) {
            synchronized (VompAgent.this) {
                return (Node) tree.get(path);
            }
        }

        void changed(String changedService, String path, String value) {
            if (!changedService.equals(service))
                return;
            for (Iterator iter = notifyPaths.iterator(); iter.hasNext();) {
                String p = (String) iter.next();
                if (p.equals("/") || path.equals(p) || path.startsWith(p + "/")) {
                    send("NOTIFICATION CHANGED " + path + " " + value);
                    return;
                }
            }
        }

        private void send(String text) {
            try {
                synchronized (this) {
                    out.write((text + "\n").getBytes());
                    out.flush();
                }
            } catch (IOException e) {
                // the console has gone
            }
        }
    }
}
