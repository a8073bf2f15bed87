/*
 * Serializable connection request made of an action code, a user ID and a secure port.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class ConnectionAction implements Serializable {
    public final int actionCode;
    public final long userID;
    public final int securePort;
    
    
    /**
     * The two-argument form leaves securePort at 0.
     */
    public ConnectionAction(int action, long userID){
        this(action, userID, 0);
    }
    
    
    public ConnectionAction(int action, long userID, int securePort){
        this.actionCode = action; this.userID = userID; this.securePort = securePort;
    }
}
