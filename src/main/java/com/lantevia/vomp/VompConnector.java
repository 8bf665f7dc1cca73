package com.lantevia.vomp;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.lantevia.mgmt.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

/** 
   Permits communication with a vomp adapter via ssh.
*/
public class VompConnector extends OutputStream
{    
   /** The msg queue. */
   private LinkedList msgQueue;

   /** The current node. */
   private String currentNode = "/";

   /** The line buf. */
   private StringBuffer lineBuf = new StringBuffer();

   /** The out. */
   private PrintStream out;
   
   /** The listener list. */
   private EventListenerList listenerList = new EventListenerList();

   /** The ssh client. */
   private SshClient sshClient;
   
   /** The session. */
   private SessionChannelClient session;

   /** The service name. */
   private String serviceName;

   /** The connected. */
   private boolean connected;

   /**
    * Instantiates a new vomp connector.
    *
    * @param serviceName the service name
    */
   public VompConnector(String serviceName)
   {
      msgQueue = new LinkedList();
      this.serviceName = serviceName;
   }

   /**
    * Adds the listener.
    *
    * @param l the listener to add
    */
   public void addListener(NotificationListener l)
   {
      if (listenerList == null)
         listenerList = new EventListenerList();
      // EventListenerList stores listeners under a class key.
      listenerList.add(NotificationListener.class, l);
   }

   /**
    * Removes the listener.
    *
    * @param l the listener to remove
    */
   public void removeListener(NotificationListener l)
   {
      listenerList.remove(NotificationListener.class, l);
   }

   /**
    * Sets the ssh client.
    *
    * @param sshClient the new ssh client
    */
   public void setSshClient(SshClient sshClient)
   {
      this.sshClient = sshClient;
   }

   /**
    * Connects to the vomp server.
    * Run vpacadm via the already established ssh session
    * and send the 'connect servicename' command.
    *
    * @throws IOException         the io exception.
    * @throws VompException       the vomp exception.
    * @throws VompRemoteException the vomp remote exception.
    */
   public void connect() throws IOException, VompException, VompRemoteException
   {
       // setSshClient must have supplied an established client before this.
       session = sshClient.openSessionChannel();

      // Start a session and do basic IO
      if (session.executeCommand("vpacadm"))
      {
         // Set before the first sendCommand, since nextMessage rejects calls while not connected.
         connected = true;
         // Remote output is fed into write(), which splits it into lines for processLine.
         session.bindOutputStream(this);
         out = new PrintStream(session.getOutputStream());
         // Connect to vomp server.
         sendCommand("connect " + serviceName);
      }
      else
      {
         throw new VompException("Cannot execute vpacadm command");
      }
   }

   /**
    * Checks if session has been closed by remote side. If yes throw a VompException.
    *
    * @throws IOException   Signals that an I/O exception has occurred.
    * @throws VompException the vomp exception.
    */
   private void checkSessionState() throws IOException, VompException
   {
      // If still running return.
      if (!session.isClosed())
         return;
      VompException ex = null;
      // A missing exit code counts as failure, as does any non-zero one.
      Integer exitCode = session.getExitCode();
      if (exitCode == null || exitCode.intValue() != 0)
      {
         StringBuffer errorOutput = new StringBuffer();
         int length;
         Reader err = new InputStreamReader(session.getStderrInputStream());
         char[] cbuf = new char[400];

         // Only stderr text already buffered is collected, up to 400 chars per read.
         while (err.ready())
         {
            length = err.read(cbuf);
            if (length <= 0)
               break;
            errorOutput.append(cbuf, 0, length);
         }
         ex = new VompException("SshSession failed with exit code: " + exitCode +
            "; message: " + errorOutput.toString());
      }      
      // Any closed session disconnects. A clean exit returns without an exception, leaving
      // connected false for the caller's next check.
      disconnect();
      if (ex != null)
         throw ex;
   }

   /**
    * Disconnect.
    */
   public synchronized void disconnect()
   {
      // Closes the whole ssh client, not just the session.
      if (sshClient != null && sshClient.isConnected())
         sshClient.disconnect();
      connected = false;
   }

   /**
    * Send command to the vomp server. Parse the reply and return it in form of an object.
    *
    * @param cmdLine the cmd line
    * @return the message. Could be OK, ERROR, COMMENT, NODE_ENTRY, NOTIFICATION. It's never null.
    * @throws VompException       the vomp exception.
    * @throws VompRemoteException the vomp remote exception.
    */
   public synchronized Message sendCommand(String cmdLine) throws VompException, VompRemoteException
   {
      // Clear the msg queue.
      msgQueue.clear();
      if (Config.logProtocol)
         System.out.println("< " + cmdLine);
      // Trimmed after logging and sent with a single '\n', so the command must be one line.
      cmdLine = cmdLine.trim();
      out.print(cmdLine + '\n');
      // The queue was cleared above, so the first message queued after this command is taken as
      // its reply.
      return nextMessage(cmdLine);
   }

   /**
    * Send empty command to keep alive a vomp connection.
    */
   public synchronized void sendKeepalive()
   {
      // Neither waits for nor consumes any reply.
      out.print('\n');
   }

   /**
    * Retrieves the nodes of the item at path, as given by path, and
    * notifies all the node listeners.
    *
    * @param path      the node path.
    * @param onlyNodes if true, send a 'ls -ln'.
    * @throws VompException       the vomp exception.
    * @throws VompRemoteException the vomp remote exception.
    */
   public synchronized void retrieveChildren(String path, boolean onlyNodes) throws VompException, VompRemoteException
   {
      if (!connected)
         throw new VompException("Connection closed.");

      Message msg;

      msg = sendCommand("cd " + path);
      if (msg.getType() != Message.OK)
         throw new VompException("Unexpected reply to 'cd'. Expecting OK message.");
      // Updated only after cd succeeds. processLine builds the full paths of listed entries from
      // it.
      currentNode = path;
      String cmdLs = "ls -l";
      if (onlyNodes)
         cmdLs += 'n';
      cmdLs += '\n';
      if (Config.logProtocol)
         System.out.println("< " + cmdLs);
      // Written directly rather than through sendCommand, so the queue is not cleared. Entries
      // reach listeners in processLine and are discarded here until the closing OK. An ERROR reply
      // throws from nextMessage.
      out.print(cmdLs);
      do
      {
         msg = nextMessage(cmdLs);
         if (msg.getType() == Message.OK)
            break;
      } while (true);
   }

   /**
    * Call only when lock on this has been obtained.
    * Gets the next message from the incoming queue.
    *
    * @param cmdLine the command line.
    * @return the message.
    * @throws VompException       the vomp exception.
    * @throws VompRemoteException the vomp remote exception.
    */
   private synchronized Message nextMessage(String cmdLine) throws VompException, VompRemoteException
   {
         if (!connected)
            throw new VompException("Connection closed.");
         while (msgQueue.isEmpty())
         {
            try
            {
               // wait releases the lock so that addMessage can run and queue the reply. A wake-up
               // with the queue still empty ends in a timeout exception.
               wait(20000); // 20 seconds reply timeout.
            }
            catch (Throwable t)
            {
               // An interrupt is only printed, and the checks below still run.
               t.printStackTrace();
            }
            // A queued reply proves the session open. Asking the channel now would wait on its
            // lock, which the reader holds while it waits on ours to queue the next line.
            if (!msgQueue.isEmpty())
               break;
            try
            {
               checkSessionState();
            }
            catch (IOException e)
            {
               throw new VompException(e.getMessage());
            }
            if (!connected)
               throw new VompException("Connection closed.");
            if (msgQueue.isEmpty())
               throw new VompException("Reply timeout for command: " + cmdLine);
         }
         Message msg = (Message) msgQueue.removeFirst();
         // An ERROR reply is thrown as its content exception instead of being returned.
         if (msg.getType() == Message.ERROR)
         {
            Exception e = (Exception) msg.getContent();
            if (e instanceof VompException)
               throw (VompException) msg.getContent();
            else if (e instanceof VompRemoteException)
               throw (VompRemoteException) msg.getContent();
         }
         return msg;
   }

   /**
    * Adds the message.
    *
    * @param msg the msg
    */
   private synchronized void addMessage(Message msg)
   {
      msgQueue.addLast(msg);
      // Needs the monitor, and wakes the waiter in nextMessage.
      notify();
   }

   /**
    * Raise an disconnection event.
    */
   private void notifyDisconnect()
   {
      connected = false;
      Object[] listeners = listenerList.getListenerList();
      // EventListenerList holds class/listener pairs, so the listener is at i+1. The last-added
      // listener is called first.
      for (int i = listeners.length-2; i>=0; i-=2) 
      {
         NotificationListener listener = ((NotificationListener)listeners[i+1]);
         // A disconnection carries no name or value.
         VompEvent event = new VompEvent(VompEvent.DISCONNECTED, null, null);
         listener.notificationReceived(event);
      }
      synchronized (this)
      {
         // Wakes a pending nextMessage, which then finds connected false and throws.
         notifyAll();
      }
   }

   /**
    * Process a line from vomp adapter and call the listeners if necessary.
    * Push the message into the msg queue.
    *
    * @param line the line
    */
   private void processLine(String line)
   {
       VompNode node;
       Message msg;

       try
      {
         if (Config.logProtocol)
            System.out.println("> " + line);

         if (line == null)
         {
            notifyDisconnect();
            return;
         }

         msg = Message.create(line);
         if (msg == null)
            return;

         Object[] listeners;
         switch (msg.getType())
         {
            case Message.ERROR :
               // Test for sshSession problem.         
               Exception ex = (Exception)msg.getContent();
               // This remote error text is taken as a broken session, and listeners are told of
               // the disconnect. The error is still queued, so the waiting command throws it.
               if ("Cannot write to pipe".equals(ex.getMessage()))
               {
                  disconnect();
                  notifyDisconnect();
               }                  
               addMessage(msg);
               break;
            case Message.NODE_ENTRY :
               listeners = listenerList.getListenerList();
               if (listeners.length > 0)
               {
                   node = (VompNode)msg.getContent();
                   String path;
                   // Avoids a double slash at the root: "/" plus "a" gives "/a", while "/x" gives
                   // "/x/a".
                   if (currentNode.length() == 1)
                      path = currentNode + node.getName();
                   else
                      path = currentNode + '/' + node.getName();  
                  VompEvent event = new VompEvent(VompEvent.RESPONSE, path, msg.getContent());
                  event.setSource(this);
                  for (int i = listeners.length-2; i>=0; i-=2) 
                  {
                     NotificationListener listener = ((NotificationListener)listeners[i+1]);
                     listener.replyReceived(event);
                  }
               }
               addMessage(msg);
               break;
            case Message.NOTIFICATION :
               listeners = listenerList.getListenerList();
               if (listeners.length > 0)
               {
                  VompEvent event = (VompEvent)msg.getContent();
                  event.setSource(this);
                  for (int i = listeners.length-2; i>=0; i-=2) 
                  {
                     NotificationListener listener = ((NotificationListener)listeners[i+1]);
                     listener.notificationReceived(event);
                  }
               }
               // Notifications are not queued, so they never answer a pending command.
               break;
            default :
               // OK and COMMENT replies are queued for nextMessage.
               addMessage(msg);
         }  // end switch
      } catch (VompException e)
      {
         // Parse failures are queued as ERROR replies, so the waiting command throws them instead
         // of timing out.
         addMessage(new Message(Message.ERROR, e));
      } catch (Exception e)
      {
          e.printStackTrace();
          addMessage(new Message(Message.ERROR, new VompException(e.toString())));
      }
   }

   /**
    * Write method for output stream.
    *
    * @param b the byte written
    * @throws IOException Signals that an I/O exception has occurred.
    * @see java.io.OutputStream#write(int)
    */
   public void write(int b) throws IOException
   {
      // Each byte becomes one char, so multi-byte text is not decoded. '\r' is dropped so CRLF
      // lines work, and a line is processed only at '\n'.
      char c = (char)b;
      if (c == '\n')
      {
         processLine(lineBuf.toString());
         lineBuf.setLength(0);
      }
      else
      {
         if (c != '\r')
            lineBuf.append(c);
      }
   }

   /**
    * Close method.
    *
    * @throws IOException Signals that an I/O exception has occurred.
    * @see java.io.OutputStream#close()
    */
   public void close() throws IOException
   {
      // Not used.
   }
}
