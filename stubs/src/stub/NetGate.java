/*
 * STAND-IN, not product code: a NetGate gateway's shell commands over the stand-in's SSH server,
 * with the gateway's settings, services and filter tables kept in memory.
 */
package stub;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.config.keys.PublicKeyEntry;

/**
 * Each exec runs commands joined by " &amp;&amp; ", stops at the first that fails and prints what
 * they printed; a failure exits 1 with its message on stderr.
 */
public class NetGate {
    private StandIn standIn;
    private Map settings = new HashMap();
    /** FORWARD, INPUT and DNAT: lists of rules, each a String[] of the listed columns */
    private Map tables = new HashMap();

    NetGate(StandIn standIn) {
        this.standIn = standIn;
        String[] defaults = {
            "version", "NetGate 2.1 (stand-in)",
            "lan.address", "192.168.1.1", "lan.netmask", "255.255.255.0",
            "wan.address", "198.51.100.2", "wan.netmask", "255.255.255.0", "wan.gateway", "198.51.100.1",
            "dns", "198.51.100.53", "router", "Enabled",
            "dhcp.range", "192.168.1.100 192.168.1.200", "dhcp.netmask", "255.255.255.0",
            "dhcp.gw", "192.168.1.1", "dhcp.dns", "192.168.1.1", "dhcp.domain", "lan",
            "dhcp.lease-time", "86400000", "dhcpd", "Running",
            "bandwidth.duplex", "full", "bandwidth.upload", "512", "bandwidth.download", "512",
            "bandwidth.voice", "128", "qos", "Enabled", "exgateway", "Running", "nat", "Enabled"
        };
        for (int i = 0; i < defaults.length; i += 2)
            settings.put(defaults[i], defaults[i + 1]);
        tables.put("FORWARD", new ArrayList());
        tables.put("INPUT", new ArrayList());
        tables.put("DNAT", new ArrayList());
        ((List) tables.get("INPUT")).add(new String[] {"ACCEPT", "tcp", "*", "*", "0.0.0.0/0", "0.0.0.0/0", "dpt:22"});
    }

    StandIn.Exec newCommand(final String commandLine) {
        return new StandIn.Exec() {
            protected int execute() throws Exception {
                StringBuffer reply = new StringBuffer();
                String[] commands = commandLine.split("&&");
                for (int i = 0; i < commands.length; i++) {
                    String[] words = commands[i].trim().split("\\s+");
                    String result;
                    try {
                        synchronized (NetGate.this) {
                            result = NetGate.this.run(words);
                        }
                    } catch (Exception e) {
                        result = null;
                    }
                    if (result == null) {
                        out.write(reply.toString().getBytes());
                        err.write((words[0] + ": unknown command or bad arguments: " + commands[i].trim() + "\n").getBytes());
                        return 1;
                    }
                    reply.append(result);
                }
                out.write(reply.toString().getBytes());
                if (words(commandLine)[0].equals("reboot"))
                    closeLater();
                return 0;
            }

            private void closeLater() {
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            session.close(true);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        };
    }

    static String[] words(String line) {
        return line.trim().split("\\s+");
    }

    void set(String key, String value) {
        settings.put(key, value);
    }

    private String get(String key) {
        return (String) settings.get(key);
    }

    /** The output of one command, or null when there is no such command. */
    String run(String[] w) throws Exception {
        String cmd = w[0];
        int n = w.length;
        if (cmd.equals("version") && n == 1)
            return get("version") + "\n";
        if ((cmd.equals("lan") || cmd.equals("wan")) && n == 1) {
            String text = "address=" + get(cmd + ".address") + "\nnetmask=" + get(cmd + ".netmask") + "\n";
            return cmd.equals("wan") ? text + "gateway=" + get("wan.gateway") + "\n" : text;
        }
        if ((cmd.equals("lan") || cmd.equals("wan")) && n == 2 && w[1].equals("reload"))
            return "";
        if ((cmd.equals("lan") && n == 3 && (w[1].equals("address") || w[1].equals("netmask")))
            || (cmd.equals("wan") && n == 3 && Arrays.asList(new String[] {"address", "netmask", "gateway"}).contains(w[1]))) {
            settings.put(cmd + "." + w[1], w[2]);
            return "";
        }
        if (cmd.equals("dns") && n <= 2) {
            if (n == 2)
                settings.put("dns", w[1]);
            return n == 1 ? "dns=" + get("dns") + "\n" : "";
        }
        if (cmd.equals("router") && n == 2)
            return service("router", w[1], "IP Routing... ", "Enabled", "Disabled");
        if (cmd.equals("dhcpconf") && n == 1)
            return "range=" + get("dhcp.range") + "\nnetmask=" + get("dhcp.netmask") + "\ngateway="
                + get("dhcp.gw") + "\ndns=" + get("dhcp.dns") + "\ndomain=" + get("dhcp.domain")
                + "\nlease-time=" + get("dhcp.lease-time") + "\n";
        if (cmd.equals("dhcpconf") && n == 4 && w[1].equals("range")) {
            settings.put("dhcp.range", w[2] + " " + w[3]);
            return "";
        }
        if (cmd.equals("dhcpconf") && n == 3 && settings.containsKey("dhcp." + w[1])) {
            if (w[1].equals("lease-time"))
                Long.parseLong(w[2]);
            settings.put("dhcp." + w[1], w[2]);
            return "";
        }
        if (cmd.equals("dhcpd") && n == 2)
            return service("dhcpd", w[1], "DHCP server... ", "Running", "Stopped");
        if (cmd.equals("bandwidth") && n == 1)
            return "duplex=" + get("bandwidth.duplex") + "\nupload=" + get("bandwidth.upload")
                + "\ndownload=" + get("bandwidth.download") + "\nvoice=" + get("bandwidth.voice") + "\n";
        if (cmd.equals("bandwidth") && n == 3 && settings.containsKey("bandwidth." + w[1])) {
            if (w[1].equals("duplex") ? !w[2].equals("full") && !w[2].equals("half") : Integer.parseInt(w[2]) < 0)
                throw new IllegalArgumentException(w[2]);
            settings.put("bandwidth." + w[1], w[2]);
            return "";
        }
        if (cmd.equals("qos") && n == 2)
            return service("qos", w[1], "QOS ... ", "Enabled", "Disabled");
        if (cmd.equals("exgateway") && n == 2)
            return service("exgateway", w[1], "H.323 Routing... ", "Running", "Stopped");
        if (cmd.equals("nat") && n == 2)
            return service("nat", w[1], "NAT ... ", "Enabled", "Disabled");
        if (cmd.equals("dnat") && n >= 2)
            return table("DNAT", w, 1);
        if (cmd.equals("fw") && n >= 3 && (w[2].equals("FORWARD") || w[2].equals("INPUT")))
            return table(w[2], w, 1);
        if (cmd.equals("configuration") && n == 2 && w[1].equals("save"))
            return "Configuration saved\n";
        if (cmd.equals("reboot") && n == 1)
            return "Rebooting...\n";
        if (cmd.equals("passwd") && n == 3 && w[1].equals("-s")) {
            standIn.setPassword(w[2]);
            return "";
        }
        if (cmd.equals("sshkeygen") && n == 2 && w[1].equals("generate"))
            return newKey("RSA", 2048) + newKey("DSA", 1024);
        return null;
    }

    private static String newKey(String algorithm, int size) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(size);
        return PublicKeyEntry.toString(generator.generateKeyPair().getPublic()) + " root@netgate\n";
    }

    /** start, stop, restart or stat of an on/off service; each prints its state. */
    private String service(String key, String action, String prefix, String on, String off) {
        if (action.equals("start") || action.equals("restart"))
            settings.put(key, on);
        else if (action.equals("stop"))
            settings.put(key, off);
        else if (!action.equals("stat"))
            return null;
        return prefix + get(key) + "\n";
    }

    /** stat, add, insert POS and del of the rules of a table; w[i] is the action. */
    private String table(String name, String[] w, int i) {
        List rules = (List) tables.get(name);
        String action = w[i];
        if (action.equals("stat")) {
            StringBuffer sb = new StringBuffer();
            if (!name.equals("DNAT"))
                sb.append("Chain " + name + " (policy ACCEPT)\n");
            sb.append("pkts bytes target prot opt in out source destination\n");
            for (int r = 0; r < rules.size(); r++) {
                String[] rule = (String[]) rules.get(r);
                sb.append("0 0 " + rule[0] + " " + rule[1] + " -- " + rule[2] + " " + rule[3] + " "
                          + rule[4] + " " + rule[5] + (rule[6].length() > 0 ? " " + rule[6] : "") + "\n");
            }
            return sb.toString();
        }
        int first = name.equals("DNAT") ? i + 1 : i + 2;
        int position = -1;
        if (action.equals("insert"))
            position = Integer.parseInt(w[first++]);
        else if (!action.equals("add") && !action.equals("del"))
            return null;
        String[] rule = parseRule(name, w, first);
        if (action.equals("del")) {
            for (int r = 0; r < rules.size(); r++)
                if (matches((String[]) rules.get(r), rule)) {
                    rules.remove(r);
                    return "";
                }
            throw new IllegalArgumentException("no such rule");
        }
        if (position < 0)
            rules.add(rule);
        else
            rules.add(Math.max(0, Math.min(position - 1, rules.size())), rule);
        return "";
    }

    /** The console lists no translated port, so a rule given without one matches any. */
    private static boolean matches(String[] stored, String[] given) {
        for (int i = 0; i < 6; i++)
            if (!stored[i].equals(given[i]))
                return false;
        return stored[6].equals(given[6]) || stored[6].startsWith(given[6] + ":");
    }

    /** The rule options (-i -o -p -s [!] -sport -d [!] -dport -j -to -tport) as listed columns. */
    private static String[] parseRule(String table, String[] w, int i) {
        Map opts = new HashMap();
        while (i < w.length) {
            String opt = w[i++];
            String value = w[i++];
            if (value.equals("!"))
                value = "!" + w[i++];
            opts.put(opt, value);
        }
        String extra = "";
        if (opts.containsKey("-sport"))
            extra += " spt:" + Integer.parseInt((String) opts.get("-sport"));
        if (opts.containsKey("-dport"))
            extra += " dpt:" + Integer.parseInt((String) opts.get("-dport"));
        if (opts.containsKey("-to"))
            extra += " to:" + opts.get("-to") + (opts.containsKey("-tport") ? ":" + opts.get("-tport") : "");
        String target = table.equals("DNAT") ? "DNAT" : (String) opts.get("-j");
        if (target == null || opts.get("-p") == null || opts.get("-s") == null || opts.get("-d") == null)
            throw new IllegalArgumentException("incomplete rule");
        return new String[] {target, (String) opts.get("-p"), value(opts, "-i"), value(opts, "-o"),
                             (String) opts.get("-s"), (String) opts.get("-d"), extra.trim()};
    }

    private static String value(Map opts, String opt) {
        String value = (String) opts.get(opt);
        return value == null ? "*" : value;
    }
}
