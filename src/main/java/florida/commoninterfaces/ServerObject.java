/*
 * Abstract base of the server-side communication objects; a class-mask subscription on it in
 * ObjectManager matches every subclass.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public abstract class ServerObject extends CommunicationObject {
    
    public ServerObject(Serializable message, Class<? extends CommunicationObject> replyClass, boolean encrypt){
        super(message, replyClass, encrypt);
    }
}
