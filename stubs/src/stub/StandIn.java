/*
 * STAND-IN, not product code: a small SSH server that plays both a NetGate gateway and a VOMP
 * agent (vpacadm) for the console to connect to, on this machine only. It keeps their state in
 * memory; the VOMP trees come from stubs/trees.txt.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

/**
 * Starts with: port user password [trees file]. Listens on 127.0.0.1 only.
 */
public class StandIn {
    private SshServer sshd;
    private String user;
    private String password;
    private VompAgent agent;
    private NetGate netGate = new NetGate(this);

    public StandIn(int port, String user, String password, File trees) throws IOException {
        this.user = user;
        this.password = password;
        agent = new VompAgent(trees);
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        // the algorithms that the console's SSH library (J2SSH 0.2.2) speaks
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Arrays.asList(new BuiltinDHFactories[] {BuiltinDHFactories.dhg1}), ServerBuilder.DH2KEX));
        sshd.setCipherFactories(Arrays.asList(new NamedFactory[] {BuiltinCiphers.tripledescbc, BuiltinCiphers.blowfishcbc}));
        sshd.setMacFactories(Arrays.asList(new NamedFactory[] {BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5}));
        sshd.setSignatureFactories(Arrays.asList(new NamedFactory[] {BuiltinSignatures.rsa}));
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(
                Paths.get(System.getProperty("java.io.tmpdir"), "lantevia-stand-in-hostkey.ser"));
        keys.setAlgorithm("RSA");
        keys.setKeySize(2048);
        sshd.setKeyPairProvider(keys);
        sshd.setPasswordAuthenticator((name, passwd, session) ->
                name.equals(this.user) && passwd.equals(this.password));
        sshd.setCommandFactory(new CommandFactory() {
            public Command createCommand(ChannelSession channel, String command) {
                if (command.trim().equals("vpacadm"))
                    return agent.newSession();
                return netGate.newCommand(command);
            }
        });
        sshd.start();
    }

    public int getPort() {
        return sshd.getPort();
    }

    void setPassword(String password) {
        this.password = password;
    }

    /** What the gateway answers to "version": another device's answer. */
    public void setVersion(String version) {
        netGate.set("version", version);
    }

    public VompAgent getAgent() {
        return agent;
    }

    public void stop() throws IOException {
        sshd.stop(true);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StandIn PORT USER PASSWORD [TREES_FILE]");
            System.exit(2);
        }
        File trees = new File(args.length > 3 ? args[3] : "stubs/trees.txt");
        StandIn standIn = new StandIn(Integer.parseInt(args[0]), args[1], args[2], trees);
        System.out.println("stand-in NetGate and VOMP agent on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }

    /**
     * An exec request: run() gets the streams, writes its output and returns the exit code.
     */
    static abstract class Exec implements Command, Runnable {
        protected InputStream in;
        protected OutputStream out;
        protected OutputStream err;
        protected ServerSession session;
        private ExitCallback exit;

        public void setInputStream(InputStream in) {
            this.in = in;
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env) {
            session = channel.getServerSession();
            new Thread(this, "stand-in command").start();
        }

        public void destroy(ChannelSession channel) {
        }

        public void run() {
            int code;
            try {
                code = execute();
                out.flush();
                err.flush();
            } catch (Exception e) {
                code = 1;
            }
            exit.onExit(code);
        }

        protected abstract int execute() throws Exception;
    }
}
