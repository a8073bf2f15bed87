/*
 * Serializable base of modules identified by a long ID; subclasses handle a message either one-way
 * in receiveMessage or with an answer in receiveMessageReply.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public abstract class Module implements Serializable {
    protected final long moduleID;
    
    
    public Module(long id){
        moduleID = id;
    }
    
    
    public long getModuleID(){
        return moduleID;
    }
    
    
    public abstract void receiveMessage(Serializable message);
    
    
    public abstract Serializable receiveMessageReply(Serializable message);
}
