/*
 * Serializable lobby request that carries only an integer action code.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class LobbyAction implements Serializable {
    public final int actionCode;
    
    
    public LobbyAction(int action){
        this.actionCode = action;
    }
}
