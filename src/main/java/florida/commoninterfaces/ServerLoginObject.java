/*
 * Concrete server-side message type whose public (Serializable, Class, boolean) constructor lets
 * createReplyObject build it reflectively.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class ServerLoginObject extends ServerObject {
    
    public ServerLoginObject(Serializable message, Class<? extends CommunicationObject> replyClass, boolean encrypt){
        super(message, replyClass, encrypt);
    }
}
