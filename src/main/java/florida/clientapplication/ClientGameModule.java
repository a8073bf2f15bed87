/*
 * Base for client game modules: it keeps the module ID through Module and accepts a manager once,
 * with setManager returning false on every later call.
 */
package florida.clientapplication;

import florida.commoninterfaces.Module;

public abstract class ClientGameModule extends Module {
    private ClientGameModuleManager manager = null;
    private boolean hasModuleManager = false;
    
    
    ClientGameModule(long id){
        super(id);
    }
    
    
    
    
    boolean setManager(ClientGameModuleManager mm){
        if(!hasModuleManager){
            manager = mm;
            hasModuleManager = true;
            return true;
        }else{
            return false;
        }
    }
}
