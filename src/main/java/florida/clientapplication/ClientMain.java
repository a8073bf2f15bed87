/*
 * Builds and ties together the client: an object manager thread that acts as the router, the GUI
 * and game module managers, one ClientConnection, and a Swing view that observes this object.
 * ClientMainObject instances routed here are queued and handled on the ClientMainHandler thread,
 * which reacts to login results and to the notice that the login module was sent. Connection state
 * lives in boolean flags whose setters only change the value. Observers see a change only after
 * setChangedAndNotifyObservers.
 */
package florida.clientapplication;

import florida.commoninterfaces.ClientMainObject;
import florida.commoninterfaces.CommunicationObject;
import florida.commoninterfaces.CommunicationObjectReceiver;
import florida.commoninterfaces.LoginAction;
import florida.commoninterfaces.ObjectManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ClientMain extends Observable implements CommunicationObjectReceiver{
    private ClientConnection clientConnection;
    private LinkedBlockingQueue<CommunicationObject> communicationObjectQueue;
    private ObjectManager clientObjectManager;
    private ClientMainGUI view;
    private ClientMainController controller;
    private ClientMainObject cmoFromObjectManager;
    private GUIModuleManager guiModuleManager;
    private boolean isConnecting;
    private boolean isConnected;
    private boolean isLoadingLoginModule;
    private boolean loginModuleSent;
    boolean bot = false;
    private ClientMainHandler clientMainHandler;
    
    private final String MAINOBJECTCLASS = "florida.commoninterfaces.ClientMainObject";
    
    
    /**
     * The object manager is started before the managers and this object subscribe to it, and any
     * of the caught startup failures exits the process with status 1. The view is handed to
     * invokeLater, so it must be a Runnable and is shown on the Swing event thread.
     */
    public ClientMain(){
        clientObjectManager = new ObjectManager("ClientObjectManager");
        clientObjectManager.start();
        try{
            guiModuleManager = new GUIModuleManager(clientObjectManager, this); guiModuleManager.start();
            new ClientGameModuleManager(clientObjectManager).start();
            Class<ClientMainObject> cmoclass = (Class<ClientMainObject>)Class.forName(MAINOBJECTCLASS);
            clientObjectManager.subscribeSingleClass(cmoclass, this);
        }catch(NullPointerException ex){
            Logger.getLogger(ClientMain.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        } catch (InterruptedException ex) {
            Logger.getLogger(ClientMain.class.getName()).log(Level.SEVERE, "ClientMain interrupted", ex);
            System.exit(1);
        }catch (ClassNotFoundException ex){
            Logger.getLogger(ClientMain.class.getName()).log(Level.SEVERE, "ClientMainObject class not found", ex);
            System.exit(1);
        }
        clientConnection = new ClientConnection(clientObjectManager, this);
        communicationObjectQueue = new LinkedBlockingQueue<CommunicationObject>();
        view = new ClientMainGUI();
        addObserver(view);
        controller = new ClientMainController(this, view);
        cmoFromObjectManager = null;
        isConnected = false; isLoadingLoginModule = false;
        
        SwingUtilities.invokeLater(view);
        clientMainHandler = new ClientMainHandler(); 
        clientMainHandler.start();
}
    
    
    public void receiveCommunicationObject(CommunicationObject co) throws InterruptedException {
        communicationObjectQueue.put(co);
    }
    
    
    /**
     * Does nothing when already connected. The address and port are parsed before any flag
     * changes, so bad input throws with the state untouched. For example, "80x" gives
     * NumberFormatException, while a parsed 70000 makes new Socket throw IllegalArgumentException
     * once connecting has been flagged. Observers are notified when connecting starts and again
     * after the socket is up. The login module is requested unless bot is set.
     */
    protected void createConnection(String address, String port) throws NumberFormatException, UnknownHostException, IOException, InterruptedException {
        if(!isConnected){
            InetAddress serverAddress = InetAddress.getByName(address);
            int serverPort = Integer.parseInt(port);
            setConnecting(true);    setChangedAndNotifyObservers();
            clientConnection.createConnection(serverAddress, serverPort);
            setConnecting(false); setConnected(true);   setIsLoadingLoginModule(true);  setChangedAndNotifyObservers();
            if(!bot){requestLoginModule();}
        }
    }

    
    
    
    protected void setConnecting(boolean b){
        isConnecting = b;
    }

    
    protected void setConnected(boolean b){
        isConnected = b;
    }

    
    protected void setIsLoadingLoginModule(boolean b){
        isLoadingLoginModule = b;
    }

    
    /**
     * Observable ignores notifyObservers unless setChanged came first, so the two calls are always
     * made together here.
     */
    protected void setChangedAndNotifyObservers(){
        setChanged();   notifyObservers();
    }
    
    
    protected void setLoginModuleSent(boolean b){
        if(b){System.out.println("LoginModule has been sent by the server");}
        loginModuleSent = b;
        setChangedAndNotifyObservers();
    }

    
    protected void requestLoginModule() throws InterruptedException{
        guiModuleManager.requestLogin();  
        System.out.println(this+": LoginModule request OK");
    }
    
    
    /**
     * When connected, the old connection's threads are interrupted and its sockets closed, then a
     * fresh ClientConnection replaces it because its threads cannot be started again. When not
     * connected, the existing instance is kept and reset only clears its socket fields.
     */
    protected void disconnect(){
        if(isConnected){clientConnection.disconnectSocket(); clientConnection = new ClientConnection(clientObjectManager, this);}
        this.isConnecting = false; this.isConnected = false; this.isLoadingLoginModule = false;
        clientConnection.reset();
        setChangedAndNotifyObservers();
    }
    
    
    public static void main(String[] args){
        new ClientMain();
    }


    protected boolean isConnected(){
        return isConnected;
    }
    
    
    protected boolean isConnecting(){
        return isConnecting;
    }

    
    protected boolean isLoadingLoginModule(){
        return isLoadingLoginModule;
    }
    
    
    protected boolean loginModuleSent(){
        return loginModuleSent;
    }
    
    
    class ClientMainHandler extends Thread {

    @Override
    public void run(){
        while(!isInterrupted()){
            try {
                ClientMainObject object = (ClientMainObject)communicationObjectQueue.take();
                System.out.println("Main thread got "+object.getClass().getCanonicalName());
                if(object.message instanceof LoginAction){
                    LoginAction la = (LoginAction)object.message;
                    // LoginAction code 3 asks for the lobby, 4 shows a dialog on a new thread, and
                    // 6 only prints; any other code is ignored.
                    switch(la.actionCode){
                        case 3: {
                            guiModuleManager.requestLobby();
                            break;
                        }
                        case 4: {
                            System.out.println("ClientMain: Login failed");
                            (new Thread(view.showMessageDialog("Login failed"))).start();
                            break;
                        }
                        case 6: {
                            System.out.println("ClientMain: Registration failed");
                            break;
                        }
                    }
                    

                }else if(object.message instanceof ClientMainAction){
                    ClientMainAction ca = (ClientMainAction)object.message;
                    switch(ca.actionCode){
                        // Clears the loading flag before marking the module sent, so the single
                        // notification from setLoginModuleSent reports both changes.
                        case ClientMainAction.LOGINMODULE_SENT: {
                            setIsLoadingLoginModule(false); setLoginModuleSent(true);
                            break;
                        
                        }

                        
            }
                }
        } catch (InterruptedException ex) {
            Logger.getLogger(ClientMain.class.getName()).log(Level.SEVERE, "Client main thread interrupted", ex);
        }
        }
    }
    
    }
    
    
}
