/*
 * Serializable action carried to ClientMain's handler thread. The constructor accepts only
 * LOGINMODULE_SENT, which is 0; any other code, such as 1, throws UnsupportedOperationException.
 */
package florida.clientapplication;

import java.io.Serializable;
import java.util.MissingResourceException;

public class ClientMainAction implements Serializable {
    
    public final int actionCode;
    public static final int LOGINMODULE_SENT = 0;
    
    
    public ClientMainAction(int action) throws UnsupportedOperationException, MissingResourceException{
        if(action >= LOGINMODULE_SENT && action <= LOGINMODULE_SENT){
            this.actionCode = action;           
        }else{
            throw new UnsupportedOperationException("Actioncode: "+action+" not supported");
        }
    }
    
}
