/*
 * Base class for client GUI modules: each one is bound once to a GUIModuleManager, sends its
 * messages to the game module manager, server or login side through that manager, and is displayed
 * through showComponent when the manager registers it.
 */
package florida.clientapplication;

import florida.commoninterfaces.Module;

import java.io.Serializable;

public abstract class GUIModule extends Module
{
    private GUIModuleManager manager;
    
    public GUIModule(long id)
    {
        super(id);
    }
    
    private boolean hasModuleManager = false;
    
    protected final boolean hasManager()
    {
        return hasModuleManager;
    }
    
    /**
     * Binds only the first manager; later calls keep it and return false. The send methods call
     * the stored manager, so this must have happened first.
     */
    boolean setManager(GUIModuleManager mm)
    {
        if(!hasModuleManager)
        {
            manager = mm;
            hasModuleManager = true;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final long getModuleID()
    {
        return moduleID;
    }
    
    public final void sendGameModuleManagerMessage(Serializable message, boolean encrypt, boolean reply) throws InterruptedException
    {
        manager.sendGameModuleManagerObject(message,this,encrypt, reply);
    }
    
    public final void sendServerMessage(Serializable message, boolean encrypt, boolean reply) throws InterruptedException
    {
        manager.sendServerObject(message,this,encrypt, reply);
    }
    
    public final void sendLoginMessage(Serializable message, boolean encrypt, boolean reply) throws InterruptedException
    {
        manager.sendLoginObject(message,this,encrypt, reply);
    }
    
    
    public abstract void showComponent();
}
