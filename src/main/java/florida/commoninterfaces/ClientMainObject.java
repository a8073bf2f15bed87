/*
 * Concrete client-side message type whose public (Serializable, Class, boolean) constructor lets
 * createReplyObject build it reflectively.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class ClientMainObject extends ClientObject {
    
    public ClientMainObject(Serializable message, Class<? extends CommunicationObject> replyClass, boolean encrypt){
        super(message, replyClass, encrypt);
    }
}
