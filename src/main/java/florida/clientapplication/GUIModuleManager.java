/*
 * Runs a daemon thread that takes ClientGUIObject messages queued by the router and dispatches
 * them by the type and action code of their payload. Module messages go to registered GUIModules
 * by ID, and a module's non-null answer is sent back as a reply object. It also installs GUI and
 * login module jars: it compares a local jar's manifest Implementation-Version with the offered
 * one, writes received jar bytes into the guimodules directory, adds them to the system class
 * loader, and then asks for the module instance or login GUI. Outbound module traffic is wrapped
 * in one of three server object types, chosen by which send method the module calls.
 */
package florida.clientapplication;

import florida.commoninterfaces.ClientGUIObject;
import florida.commoninterfaces.CommunicationObject;
import florida.commoninterfaces.FileBytePackage;
import florida.commoninterfaces.LobbyAction;
import florida.commoninterfaces.LoginAction;
import florida.commoninterfaces.ModuleAction;
import florida.commoninterfaces.ModuleManager;
import florida.commoninterfaces.Router;
import florida.commoninterfaces.ServerGMObject;
import florida.commoninterfaces.ServerLoginObject;
import florida.commoninterfaces.ServerMainObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

class GUIModuleManager extends Thread implements ModuleManager
{
    // router
    private Router router;
    
    /**
     * Registered modules keyed by the ID carried in the incoming module action; case 1 and case 2
     * in run look modules up by that same ID.
     */
    private ConcurrentHashMap<Long,GUIModule> modules;
    private ClientMain main;
    /**
     * Hands messages from the router's calling thread to this manager's own thread; it is
     * unbounded, so put never waits for space.
     */
    private LinkedBlockingQueue<ClientGUIObject> messageQueue;
    /**
     * The return address on every outgoing request that wants a reply; the constructor subscribes
     * this manager to the router for this class, so replies come back through
     * receiveCommunicationObject.
     */
    protected static final Class<ClientGUIObject> ownReplyClass = ClientGUIObject.class;
    /**
     * A relative path, resolved against the process working directory.
     */
    private final File moduledir = new File("guimodules");
    
    GUIModuleManager(Router router,ClientMain main) throws InterruptedException
    {
        try
        {
            this.router = router;
            this.main = main;
            modules = new ConcurrentHashMap<Long,GUIModule>();
            
            // mkdir creates only the last path level, which is enough for this single-level name.
            if(!moduledir.exists())
            {
                moduledir.mkdir();
            }
            
            // The system class loader is cast to URLClassLoader for ClassPathHacker; the directory
            // is registered here, before run looks up any jar.
            ClassPathHacker.addFile(moduledir, (URLClassLoader) ClassLoader.getSystemClassLoader());
            
            messageQueue = new LinkedBlockingQueue<ClientGUIObject>();
            // As a daemon, this thread does not keep the JVM alive on its own.
            setDaemon(true);
            setName("GuiModuleManager");
            
            // Subscribing last means no message can be delivered before the queue exists.
            router.subscribeSingleClass(ownReplyClass,this);
        }
        catch(IOException ex)
        {
            // The failure is only logged; the steps after the failing call in the try block do not
            // run.
            Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Called on the router's thread; it only queues the object, and any other CommunicationObject
     * type is rejected with a RuntimeException thrown to that caller.
     */
    public void receiveCommunicationObject(CommunicationObject co) throws InterruptedException
    {
        if(co instanceof ClientGUIObject)
        {
            messageQueue.put((ClientGUIObject) co);
        }
        else
        {
            throw new RuntimeException("Wrong CommunicationObject for " + this);
        }
    }
    
    // Sends messages to the GameModuleManager
    
    void sendGameModuleManagerObject(Serializable message, GUIModule sender, boolean encrypt, boolean reply) throws InterruptedException
    {
        // All three send helpers build the same ModuleAction with code 3 and the sender's ID; only
        // the wrapper type differs. Code 3 is outbound only, since run throws if one ever arrives.
        ModuleAction ma = new ModuleAction(3,sender.getModuleID(),message);
        ServerGMObject gmso;
        
        if(reply)
        {
            // With reply set, ownReplyClass is given as the return address; null means nothing is
            // routed back.
            gmso = new ServerGMObject(ma,ownReplyClass,encrypt);
        }
        else
        {
            gmso = new ServerGMObject(ma,null,encrypt);
        }
        
        router.receiveCommunicationObject(gmso);
    }
    
    void sendServerObject(Serializable message, GUIModule sender, boolean encrypt, boolean reply) throws InterruptedException
    {
        // whether a reply is expected decides the return address
        ModuleAction ma = new ModuleAction(3,sender.getModuleID(),message);
        
        ServerMainObject smo;
        
        if(reply)
        {
            smo = new ServerMainObject(ma,ownReplyClass,encrypt);
        }
        else
        {
            smo = new ServerMainObject(ma,null,encrypt);
        }
        router.receiveCommunicationObject(smo);
    }
    
    void sendLoginObject(Serializable message, GUIModule sender, boolean encrypt, boolean reply) throws InterruptedException
    {
        ModuleAction ma = new ModuleAction(3,sender.getModuleID(),message);
        ServerLoginObject slo;
        
        if(reply)
        {
            slo = new ServerLoginObject(ma,ownReplyClass,encrypt);
        }
        else
        {
            slo = new ServerLoginObject(ma,null,encrypt);
        }
        router.receiveCommunicationObject(slo);
    }
    
    /**
     * Starts the login exchange with LoginAction code 1, unencrypted, with this manager as the
     * return address.
     */
    void requestLogin() throws InterruptedException
    {
        LoginAction la = new LoginAction(1);
        ServerLoginObject slo = new ServerLoginObject(la,ownReplyClass,false);
        router.receiveCommunicationObject(slo);
    }
    
    /**
     * Same pattern for the lobby: LobbyAction code 1 in a ServerMainObject. run handles only
     * ModuleAction and LoginAction payloads, so a reply of any other type is just printed.
     */
    void requestLobby() throws InterruptedException
    {
        LobbyAction lobbyRequest = new LobbyAction(1);
        ServerMainObject newObject = new ServerMainObject(lobbyRequest,ownReplyClass,false);
        router.receiveCommunicationObject(newObject);
    }
    
    /**
     * The map key is the ID from the incoming action, not the module's own getModuleID value.
     */
    private void addGUIModule(GUIModule newGUIModule, long id)
    {
        /** Replaces any module already stored under the same ID */
        modules.put(id, newGUIModule);
        
        newGUIModule.setManager(this);      // lets the module send its messages through this manager
        // Runs on this manager's thread right after registration, so the module is already
        // reachable by ID when showComponent starts.
        startGUIModule(newGUIModule);
    }
    
    private void startGUIModule(GUIModule gm)
    {
        gm.showComponent();
    }
    
    @Override
    public void run()
    {
        // Only IllegalArgumentException, SecurityException and InterruptedException are caught
        // around the loop; any other RuntimeException thrown by a case leaves run and ends the
        // thread.
        try
        {
            // take blocks while the queue is empty, and an interrupt during take ends the loop
            // through the InterruptedException catch below.
            while(!isInterrupted())
            {
                ClientGUIObject takenObject = messageQueue.take();
                System.out.println(this + " got " + takenObject);
                
                if(takenObject.message instanceof ModuleAction)
                {
                    ModuleAction ma = (ModuleAction) takenObject.message;
                    
                    // Code 1 forwards, 2 forwards and may reply, 4 checks a module jar, 5 installs
                    // jar bytes and 6 registers an instance; 3 and any other code throw and end
                    // this thread.
                    switch(ma.actionCode)
                    {
                        case 1:
                            
                            try
                            {
                                if(ma.message == null)
                                {
                                    System.out.println("Message null!");
                                }
                                System.out.println("ID: " + ma.moduleID);
                                System.out.println("message: " + ma.message);
                                System.out.println(modules);
                                // For an ID with no registered module, get returns null and this
                                // call throws NullPointerException, which is caught below so the
                                // loop continues.
                                modules.get(ma.moduleID).receiveMessage(ma.message);
                            }
                            catch(NullPointerException e)
                            {
                                System.out.println("Täällä exception!");
                                e.printStackTrace();
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                            break;
                            
                        case 2:
                            
                            // The module's return value decides whether a reply goes out.
                            Serializable newMessage = modules.get(ma.moduleID).receiveMessageReply(ma.message);
                            
                            if(newMessage != null)          // not null = send reply
                            {
                                ModuleAction replyAction = new ModuleAction(2,ma.moduleID,newMessage);
                                
                                try
                                {
                                    // The reply keeps the incoming object's encrypt flag and
                                    // carries code 2 with the same module ID.
                                    CommunicationObject replyObject = takenObject.createReplyObject(replyAction, ownReplyClass,takenObject.encrypt);
                                    router.receiveCommunicationObject(replyObject);
                                }
                                catch(CommunicationObject.ReplyCreationException ex)
                                {
                                    String error = this + " could not create reply for action: " + ma.actionCode;
                                    // A reply that cannot be built is logged and dropped, and the
                                    // loop goes on.
                                    Logger.getLogger(CommunicationObject.class.getName()).log(Level.SEVERE,error, ex);
                                }
                            }
                            
                            break;
                            
                        case 3:
                            
                            throw new RuntimeException(this + " got illegal moduleAction: code " + ma.actionCode);
                            
                        case 4:
                            System.out.println(this + " got ModuleAction.PROVIDE_MODULE_FILENAME_AND_VERSION");
                            
                            // Example: an offer of foo.jar at version 1.2 with a local foo.jar
                            // whose manifest says 1.2 sends code 8 with the same name, version and
                            // ID; a local 1.1, or no jar at all, sends code 7.
                            if(checkModuleFileAndVersion(ma.moduleFilename, ma.moduleVersion))
                            {
                                // we have file and it is up to date
                                
                                ModuleAction requestAction = new ModuleAction(8,ma.moduleFilename,ma.moduleVersion,ma.moduleID);
                                
                                try
                                {
                                    // Both answers go out unencrypted, whatever the incoming flag
                                    // was.
                                    CommunicationObject replyObject = takenObject.createReplyObject(requestAction, ownReplyClass,false);
                                    router.receiveCommunicationObject(replyObject);
                                }
                                catch(CommunicationObject.ReplyCreationException ex)
                                {
                                    Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            else
                            {
                                // we do not have file or our version is not up to date
                                
                                ModuleAction requestAction = new ModuleAction(7,ma.moduleFilename,ma.moduleVersion,ma.moduleID);
                                try
                                {
                                    CommunicationObject replyObject = takenObject.createReplyObject(requestAction, ownReplyClass,false);
                                    router.receiveCommunicationObject(replyObject);
                                }
                                catch(CommunicationObject.ReplyCreationException ex)
                                {
                                    Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            break;
                            
                        case 5:
                            
                            // The payload must be a FileBytePackage; anything else throws
                            // ClassCastException, which is not caught and ends the thread.
                            byte[] jarbytes = ((FileBytePackage) ma.message).bytes;
                            String jarname = ((FileBytePackage) ma.message).filename;
                            // only the bare file name is used so the jar stays inside the module directory
                            File jarfile = new File(moduledir,new File(jarname).getName());
                            
                            try
                            {
                                // Write and class path errors are rethrown unchecked, which stops
                                // this thread.
                                writeFile(jarfile,jarbytes);
                            }
                            catch(IOException ioe)
                            {
                                throw new RuntimeException(ioe);
                            }
                            try
                            {
                                // The jar is added before the instance request is sent, so the
                                // classes in it are loadable by the time that request is answered.
                                ClassPathHacker.addFile(jarfile, (URLClassLoader) ClassLoader.getSystemClassLoader());
                            }
                            catch(IOException ioe)
                            {
                                throw new RuntimeException(ioe);
                            }
                            
                            // The request uses the name as received: for ../a/b.jar it sends
                            // ../a/b.jar, although the file was written as guimodules/b.jar. This
                            // form of code 8 carries no version.
                            ModuleAction requestInstanceAction = new ModuleAction(8,jarname,ma.moduleID);
                            
                            try
                            {
                                CommunicationObject replyObject = takenObject.createReplyObject(requestInstanceAction, ownReplyClass,false);
                                router.receiveCommunicationObject(replyObject);
                            }
                            catch(CommunicationObject.ReplyCreationException ex)
                            {
                                Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            break;
                            
                        case 6:
                            System.out.println(this + " got ModuleAction.PROVIDE_MODULE_INSTANCE");
                            // The payload is the module object itself; a payload of any other type
                            // throws ClassCastException and ends the thread.
                            GUIModule newModule = (GUIModule) ma.message;
                            addGUIModule(newModule,ma.moduleID);
                            break;
                            
                        default:
                            throw new RuntimeException("Unknown action type");
                    }
                }
                else if(takenObject.message instanceof LoginAction)
                {
                    LoginAction la = (LoginAction) takenObject.message;
                    
                    // Code 9 offers a login jar and version, code 10 delivers its bytes; any other
                    // code throws and ends the thread.
                    switch(la.actionCode)
                    {
                        case 9:
                            
                            if(checkModuleFileAndVersion(la.loginJar,la.loginVersion))
                            {
                                // A matching local jar skips the download and asks straight for
                                // the login GUI.
                                requestLoginGUI();
                            }
                            else
                            {
                                // Otherwise a new request, not a reply object, asks for the jar
                                // with code 2.
                                LoginAction requestJar = new LoginAction(2);
                                
                                ServerLoginObject requestObject = new ServerLoginObject(requestJar,ownReplyClass,false);
                                router.receiveCommunicationObject(requestObject);
                            }
                            
                            break;
                        case 10:
                            
                            // login module counterpart of the module file handling above
                            
                            byte[] jarbytes = la.filePackage.bytes;
                            String jarname = la.filePackage.filename;
                            // only the bare file name is used so the jar stays inside the module directory
                            File jarfile = new File(moduledir,new File(jarname).getName());
                            
                            try
                            {
                                writeFile(jarfile,jarbytes);
                            }
                            catch(IOException ioe)
                            {
                                throw new RuntimeException(ioe);
                            }
                            try
                            {
                                ClassPathHacker.addFile(jarfile, (URLClassLoader) ClassLoader.getSystemClassLoader());
                            }
                            catch(IOException ioe)
                            {
                                throw new RuntimeException(ioe);
                            }
                            
                            // With the jar installed, the flow continues as in the
                            // matching-version branch of code 9.
                            requestLoginGUI();
                            
                            break;
                        default:
                            throw new RuntimeException("Unknown action type");
                    }
                }
                else
                {
                    // Payloads of any other type are only printed, and the loop continues.
                    System.out.println(this + " got something strange: " + takenObject);
                }
            }
        }
        catch(IllegalArgumentException ex)
        {
            Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch(SecurityException ex)
        {
            Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch(InterruptedException ex)
        {
            Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Shared by both login branches: sends code 0 unencrypted with this manager as the return
     * address.
     */
    private void requestLoginGUI() throws InterruptedException
    {
        LoginAction requestAction = new LoginAction(0);
        ServerLoginObject requestObject = new ServerLoginObject(requestAction,ownReplyClass,false);
        router.receiveCommunicationObject(requestObject);
    }
    
    /**
     * Opens the file read-write, creating it if missing, sizes it to exactly bytes.length and
     * copies the bytes through a memory-mapped region; for example, replacing a 5000-byte jar with
     * 3000 bytes leaves a 3000-byte file.
     */
    static void writeFile(File out, byte[] bytes) throws IOException
    {
        RandomAccessFile raf;
        
        try
        {
            raf = new RandomAccessFile(out, "rw");
        }
        catch(FileNotFoundException fnfe)
        {
            // Rethrown unchanged so the caller sees the original exception.
            throw fnfe;
        }

        FileChannel channel = raf.getChannel();
        
        try
        {
            // drop leftover bytes of an older, longer file
            raf.setLength(bytes.length);
            // The mapping spans offset 0 to bytes.length, matching the length just set, and put
            // copies the whole array into it.
            ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,bytes.length);
            buffer.put(bytes);
            channel.write(buffer);
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            // The file is closed even when a write step throws.
            raf.close();
            channel.close();
        }
    }
    
    /**
     * Returns true only when the named jar is found through the system class loader and its
     * manifest Implementation-Version equals the given version exactly; for example, 1.2 against
     * 1.2.0 gives false.
     */
    private boolean checkModuleFileAndVersion(String filename, String version)
    {
        ClassLoader sysloader = ClassLoader.getSystemClassLoader();
        // The name is resolved as a class loader resource, so only a jar reachable from that
        // loader's search path counts as present.
        URL fileurl = sysloader.getResource(filename);
        
        if(fileurl != null)     // we have the file
        {
            try
            {
                // Converting through toURI gives a File only for file: URLs; for other schemes the
                // File constructor throws IllegalArgumentException, which is caught at the end of
                // run and ends the loop.
                File file = new File(fileurl.toURI());
                JarFile moduleJar = new JarFile(file);
                Manifest moduleManifest = moduleJar.getManifest();
                Attributes moduleAttributes = moduleManifest.getMainAttributes();
                String localModuleVersion = moduleAttributes.getValue("Implementation-Version");
                // The found jar is added to the class loader before the versions are compared, so
                // this happens on a mismatch too.
                ClassPathHacker.addFile(file, (URLClassLoader) ClassLoader.getSystemClassLoader());
                
                // contentEquals is an exact, case-sensitive comparison.
                if(localModuleVersion.contentEquals(version))        // versions match
                {
                    System.out.println("module version matches");
                    return true;
                }
            }
            catch(IOException ex)
            {
                Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
                // Read and URI errors are logged, then rethrown unchecked, which ends the manager
                // thread.
                throw new RuntimeException(ex);
            }
            catch(URISyntaxException ex)
            {
                Logger.getLogger(GUIModuleManager.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }
        }
        System.out.println("Module version did not match or file not found.");
        return false;
    }
}
