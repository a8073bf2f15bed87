/*
 * Carries objects between the client's router and a server over two object-stream sockets: a plain
 * one opened first, and an SSL one opened later when the server asks for it. Outgoing ServerObject
 * instances reach this object through its router subscription and wait in a blocking queue. This
 * thread's run loop takes each one and writes it to the secure or plain stream according to its
 * encrypt flag. Two inner reader threads read the plain and secure input streams, pass
 * ClientObject instances back to the router and hand ConnectionAction instances to
 * handleConnectionAction. The secure setup passes a ConnectionAction to the writer thread through
 * the sendConnectionActionRequest flag plus an interrupt, so all writes to the secure stream
 * happen on the writer thread.
 */
package florida.clientapplication;

import florida.commoninterfaces.ClientObject;
import florida.commoninterfaces.CommunicationObject;
import florida.commoninterfaces.CommunicationObjectReceiver;
import florida.commoninterfaces.ConnectionAction;
import florida.commoninterfaces.Router;
import florida.commoninterfaces.ServerObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ClientConnection extends Thread implements CommunicationObjectReceiver {
    InetAddress serveraddress;
    int port;
    int securePort;
    Router clientObjectManager;
    ClientMain clientMain;
    private final String SERVEROBJECTCLASS = "florida.commoninterfaces.ServerObject";
    /**
     * Unbounded queue of outgoing objects waiting for the writer loop in run, so put blocks only
     * once Integer.MAX_VALUE items are waiting.
     */
    private LinkedBlockingQueue<ServerObject> eventQueue;
    Socket socket;
    SSLSocket secureSocket;
    ObjectOutputStream oos;
    ObjectOutputStream oosSecure;
    ObjectInputStream ois;
    ObjectInputStream oisSecure;
    /**
     * Set by createSecureConnection and cleared by the writer thread once
     * departingConnectionAction has been written. It is volatile because those two threads read
     * and write it. While it is true, another createSecureConnection call waits for the earlier
     * action to go out.
     */
    volatile boolean sendConnectionActionRequest = false;
    /**
     * Holds one pending ConnectionAction, replaced only after sendConnectionActionRequest drops
     * back to false.
     */
    ConnectionAction departingConnectionAction;
    private SocketReader sReader;
    private SecureSocketReader ssReader;
    
    
    ClientConnection(){
        clientObjectManager = null;
    }
    
    /**
     * Subscribes to the router before the reader threads exist, and marks this writer thread as a
     * daemon so it does not keep the JVM alive. A failed subscription is only logged, and
     * construction still completes.
     */
    ClientConnection(Router router, ClientMain clientMain){
        eventQueue = new LinkedBlockingQueue<ServerObject>();
        try {
            this.clientObjectManager = router;
            this.clientMain = clientMain;
            router.subscribeClassMask(Class.forName(SERVEROBJECTCLASS), this);
        } catch (InterruptedException ex) {
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        sReader = new SocketReader();
        ssReader = new SecureSocketReader();
        setDaemon(true);
    }
    
    
    
    /**
     * Called by the router. Any object that is not a ServerObject is refused with a
     * RuntimeException thrown back into the caller.
     */
    public void receiveCommunicationObject(CommunicationObject co) throws InterruptedException {
        if(co instanceof ServerObject){
            eventQueue.put((ServerObject)co);
        }else{
            throw new RuntimeException("ClientConnection received illegal Object: "+co.getClass().getCanonicalName());
        }
    }

    protected void toRouter(CommunicationObject co) throws InterruptedException{
        clientObjectManager.receiveCommunicationObject(co);
    }
    
    
    /**
     * Opens the plain socket, then starts the plain reader and this writer thread. A Thread can be
     * started only once, so a second call on the same instance throws IllegalThreadStateException,
     * which is why ClientMain.disconnect replaces the instance. Socket failures surface as
     * IOException before any thread starts, and otherwise the result is true.
     */
    public boolean createConnection(InetAddress address, int port) throws IllegalArgumentException, UnknownHostException, IOException{
        
        serveraddress = address; this.port = port;
        
        System.out.println(this+": trying to create socket to "+address+":"+port);
        socket = new Socket(serveraddress, port);
        // The output stream is built before the input stream because the ObjectInputStream
        // constructor blocks until it reads the peer's stream header; if both ends opened input
        // first, each would wait forever.
        oos = new ObjectOutputStream(socket.getOutputStream());
        ois = new ObjectInputStream(socket.getInputStream());
        System.out.println(this+": socket created to"+address+":"+port);
        sReader.setDaemon(true);
        sReader.start();
        this.start();
        return true;
    }
    
    
    /**
     * Runs on whichever reader thread received the secure-port ConnectionAction. It connects to
     * the same server address through the default SSL factory, starts the secure reader and then
     * queues a login ConnectionAction for the writer thread. Any IOException is logged and makes
     * ClientMain disconnect.
     */
    void createSecureConnection(long userID, int securePort) throws InterruptedException{
        try{
            System.out.println(this+": trying to create SecureSocket for userID: "+userID+" and port: "+securePort);
            this.securePort = securePort;
            SSLSocketFactory sslsf = (SSLSocketFactory)SSLSocketFactory.getDefault();
            secureSocket = (SSLSocket)sslsf.createSocket(serveraddress, securePort);
            
            // Authenticate the server by its certificate and host name.
            SSLParameters sslParameters = secureSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            secureSocket.setSSLParameters(sslParameters);

            // Building the ObjectOutputStream writes its header and so starts the TLS handshake,
            // which is why the SSL parameters are set just before it. Input is again opened after
            // output so neither end blocks on headers.
            oosSecure = new ObjectOutputStream(secureSocket.getOutputStream());
            oisSecure = new ObjectInputStream(secureSocket.getInputStream());
          
            ssReader.setDaemon(true);
            ssReader.start();
            
            // Polls every 10 ms while an earlier action is still pending, so
            // departingConnectionAction is not overwritten before the writer has sent it.
            while(sendConnectionActionRequest){Thread.sleep(10);} 
            departingConnectionAction = new ConnectionAction(Integer.MIN_VALUE, userID);
            // The flag is set before the interrupt. The writer, whether woken out of
            // eventQueue.take or seeing isInterrupted at the top of its loop, then finds a request
            // and sends it on oosSecure instead of exiting.
            sendConnectionActionRequest = true;
            this.interrupt();
            
            
           
        }catch(IOException ex){
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "Secure socket creation failed", ex);
            clientMain.disconnect();
        }
        
    }
    
    /**
     * Interrupts both readers, and interrupts the writer with the flag cleared so it exits instead
     * of sending. Closing the sockets then unblocks readers stuck in readObject, which ignores
     * interrupts, so they end through an IOException.
     */
    public void disconnectSocket(){
        try {
            sReader.interrupt(); ssReader.interrupt();
            sendConnectionActionRequest = false;  this.interrupt();
            this.socket.close();  if(secureSocket != null){this.secureSocket.close();}
        } catch (IOException ex) {
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
       
    }
    
    
    /**
     * Drops only the socket references; the streams and threads are left as they are.
     */
    void reset(){
        socket = null;
        secureSocket = null;
    }
    
    
    /**
     * Called only from run, so this write never interleaves with the queued objects that run
     * writes on the same stream.
     */
    private void sendConnectionAction(ObjectOutputStream target) throws IOException{
        System.out.println("Connection action: "+departingConnectionAction.actionCode);
        target.writeObject(departingConnectionAction);
    }
    
    /**
     * Writer loop. Each pass first checks for an interrupt: with a pending request it sends
     * departingConnectionAction on the secure stream, and without one it ends the thread. It then
     * blocks on the queue and writes the object, and any write error ends the thread.
     */
    @Override
    public void run(){
        ServerObject takenObject;
        while(true){
            if(this.isInterrupted()){
                if(sendConnectionActionRequest){
                    try {
                        sendConnectionAction(oosSecure);
                        Thread.interrupted();   // Clears an interrupt that may have arrived while the object was being written.
                        sendConnectionActionRequest = false;  
                    } catch (IOException ex) {
                        Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "IOException for secure outputstream", ex);
                        return;
                    }
                    
                }else{
                    return;
                }
            }
            try {
                // An interrupt that arrives while waiting here makes take throw, and the catch
                // below treats it the same way as the check at the top of the loop.
                takenObject = eventQueue.take();
                System.out.println("Writer got "+takenObject);
                // The stream is chosen per object, so plain and secure objects go out in queue
                // order on their separate sockets.
                if(takenObject.encrypt){
                    System.out.println("writing encrypted object");
                    oosSecure.writeObject(takenObject);
                }else{
                    System.out.println("writing noncrypted object");
                    oos.writeObject(takenObject);
                }
                takenObject = null;
            } catch (IOException ex) {
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "IOexception from outputstream. Crash and burn", ex);
                return;
            }catch (InterruptedException ex) {
                if(sendConnectionActionRequest){
                    System.out.println("Sending Connection Action");
                    try {
                        sendConnectionAction(oosSecure);
                        Thread.interrupted();   // Clears an interrupt that may have arrived while the object was being written.
                        sendConnectionActionRequest = false;  
                    } catch (IOException ioe) {
                        Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "IOexception from secure outputstream.", ioe);
                        return;
                    }
                }else{
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "Client Connection thread interrupted", ex);
                    return;
                }
            }
        }
    }
    
    
    /**
     * Only actionCode Integer.MAX_VALUE-1 is acted on, using its securePort and userID to open the
     * secure connection; every other code is ignored. The calling reader stays busy in the SSL
     * setup until this returns.
     */
    void handleConnectionAction(ConnectionAction ca) throws InterruptedException {
        if(ca.actionCode == Integer.MAX_VALUE-1){
            securePort = ca.securePort;
            createSecureConnection(ca.userID, securePort);
        }
    }
    
    
    /**
     * Reads the plain stream until it is interrupted or the stream fails. The interrupt check runs
     * only between reads, because readObject blocks without noticing interrupts; closing the
     * socket is what ends a blocked read. A ClassNotFoundException is logged and the loop goes on.
     */
    class SocketReader extends Thread {
        
        SocketReader(){
            super("SocketReader");
            setDaemon(true);
        }
        
        @Override
        public void run(){
            Object takenObject;
            while(true){
                if(this.isInterrupted()){
                    break;
                }
                try {
                    takenObject = ois.readObject();
                    System.out.println(this+" caught "+takenObject);
                    if(takenObject instanceof ClientObject){
                        toRouter((ClientObject) takenObject);
                    }else if(takenObject instanceof ConnectionAction){
                        handleConnectionAction((ConnectionAction) takenObject);
                    }else{
                        System.out.println("Unknown object in "+this.getName());
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "SocketReader "+this.getName()+" thread interrupted", ex);
                    break;
                } catch (IOException ex) {
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "inputstream in thread "+this.getName(), ex);
                    break;
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    
    /**
     * Same loop as SocketReader, but over the secure stream. It is started only from
     * createSecureConnection, after oisSecure exists.
     */
    class SecureSocketReader extends Thread {
        
        SecureSocketReader(){
            super("SecureSocketReader");
            setDaemon(true);
        }
        
        @Override
        public void run(){
            Object takenObject;
            while(true){
                if(this.isInterrupted()){
                    break;
                }
                try {
                    takenObject = oisSecure.readObject();
                    System.out.println(this+" caught "+takenObject);
                    if(takenObject instanceof ClientObject){
                        toRouter((ClientObject) takenObject);
                    }else if(takenObject instanceof ConnectionAction){
                        handleConnectionAction((ConnectionAction) takenObject);
                    }else{
                        System.out.println("Unknown object in "+this.getName());
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "SecureSocketReader "+this.getName()+" thread interrupted", ex);
                    break;
                } catch (IOException ex) {
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, "secure inputstream in thread "+this.getName(), ex);
                    break;
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
}
