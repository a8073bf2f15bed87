/*
 * Abstract base of the client-side communication objects; a class-mask subscription on it in
 * ObjectManager matches every subclass.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public abstract class ClientObject extends CommunicationObject {
    
    public ClientObject(Serializable message, Class<? extends CommunicationObject> replyClass, boolean encrypt){
        super(message, replyClass, encrypt);
    }
}
