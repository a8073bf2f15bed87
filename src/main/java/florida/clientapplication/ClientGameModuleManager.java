/*
 * Routes game-module traffic on the client. Incoming ClientGameObject instances from the router
 * are queued and handled on this daemon thread. A ModuleAction with code 1 hands its message to
 * the registered module's receiveMessageReply, and code 6 registers the module carried in the
 * message. Outgoing module messages are wrapped in a ModuleAction inside a ServerGMObject and
 * given to the router.
 */
package florida.clientapplication;

import florida.commoninterfaces.ClientGameObject;
import florida.commoninterfaces.CommunicationObject;
import florida.commoninterfaces.ModuleAction;
import florida.commoninterfaces.ModuleManager;
import florida.commoninterfaces.Router;
import florida.commoninterfaces.ServerGMObject;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientGameModuleManager extends Thread implements ModuleManager{
    private Router router;
    private ConcurrentHashMap<Long, ClientGameModule> modules;
    private LinkedBlockingQueue<ClientGameObject> messageQueue;
    /**
     * Sent as the reply class in outgoing ServerGMObjects when a reply is wanted; it is also the
     * single class this manager subscribes to on the router.
     */
    private Class<ClientGameObject> ownReplyClass;
    
    
    
    ClientGameModuleManager(Router router) throws InterruptedException{
        try{
            this.router = router;
            modules = new ConcurrentHashMap<Long, ClientGameModule>();
            messageQueue = new LinkedBlockingQueue<ClientGameObject>();
            ownReplyClass = (Class<ClientGameObject>)Class.forName("florida.commoninterfaces.ClientGameObject");
            setDaemon(true);
            setName("ClientGameModuleManager");
            router.subscribeSingleClass(ownReplyClass, this);
        }catch(ClassNotFoundException ex){
            Logger.getLogger(ClientGameModuleManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    
    public void receiveCommunicationObject(CommunicationObject comO) throws InterruptedException {
        if(comO instanceof ClientGameObject){
            messageQueue.put((ClientGameObject)comO);
        }else{
            throw new RuntimeException("Wrong CommunicationObject for "+this);
        }
    }
    
    
    
    /**
     * Wraps the message with action code 3 and the sender's module ID. With reply true the object
     * names ClientGameObject as its reply class, otherwise null, and encrypt is passed through
     * unchanged.
     */
    void sendGameModuleManagerObject(Serializable message, ClientGameModule sender, boolean encrypt, boolean reply) throws InterruptedException{
        ModuleAction ma = new ModuleAction(3, sender.getModuleID(), message);
        ServerGMObject gmso;
        if(reply){
            gmso = new ServerGMObject(ma, ownReplyClass, encrypt);
        }else{
            gmso = new ServerGMObject(ma, null, encrypt);
        }
        router.receiveCommunicationObject(gmso);
    }
    
    
    
    private void addGameModule(ClientGameModule newGameModule, long id){
        // The module is stored under the ID from the action, not under its own ID, and a later
        // module with the same ID replaces the earlier one. The result of setManager is ignored,
        // so a module that already has a manager keeps it.
        modules.put(id, newGameModule);
        newGameModule.setManager(this);
        startGameModule(newGameModule);
    }
    
    
    
    private void startGameModule(ClientGameModule newGameModule){
        
    }
    
    
    
    @Override
    public void run(){
        try{
        ClientGameObject takenObject;
        // An interrupt is seen here only between messages. While the thread is blocked, take
        // throws InterruptedException instead, which ends the loop after the stack trace is
        // printed.
        while(!this.isInterrupted()){
            takenObject = messageQueue.take();
            System.out.println(this+" got "+takenObject);
            // Objects whose message is not a ModuleAction are dropped without any output beyond
            // the line above.
            if(takenObject.message instanceof ModuleAction){
                ModuleAction ma = (ModuleAction)takenObject.message;
                switch(ma.actionCode){
                    case 1:{
                        // For an ID with no registered module, get returns null, and the resulting
                        // NullPointerException ends this thread.
                        modules.get(ma.moduleID).receiveMessageReply(ma.message);
                        break;
                    }
                    case 6:{
                        addGameModule((ClientGameModule)ma.message, ma.moduleID);
                        break;
                    }
                    default: {
                        // Any other action code ends the thread through this RuntimeException.
                        throw new RuntimeException("Unknown Action type!");
                    }
                }
            }
        }
        }catch(InterruptedException ie){ie.printStackTrace();}
    }
    
    
}
