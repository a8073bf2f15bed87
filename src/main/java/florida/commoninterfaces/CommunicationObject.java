/*
 * Serializable envelope holding a message, an encryption flag and the class a reply to it should
 * have; createReplyObject builds that reply reflectively from the reply class.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public abstract class CommunicationObject implements Serializable {
    public final Serializable message;
    public final boolean encrypt;
    public final Class<? extends CommunicationObject> replyClass;
    
    
    public CommunicationObject(Serializable message, Class<? extends CommunicationObject> replyClass, boolean encrypt){
        this.message = message; this.replyClass = replyClass; this.encrypt = encrypt;
    }
    
    
    /**
     * Finds the public (Serializable, Class, boolean) constructor of this object's replyClass and
     * calls it, so the arguments given here become the reply's own message, reply class and flag;
     * a ServerLoginObject naming ClientMainObject yields a ClientMainObject.
     */
    public CommunicationObject createReplyObject(Serializable message, Class<? extends CommunicationObject> replyClass, boolean encrypt) throws ReplyCreationException {
        // A null reply class fails with the checked exception instead of a NullPointerException
        // further down.
        if(this.replyClass == null){
            throw new ReplyCreationException(getClass().getName()+" names no reply class", null);
        }
        try{
            return this.replyClass.getConstructor(Serializable.class, Class.class, boolean.class).newInstance(message, replyClass, encrypt);
        }catch(ReflectiveOperationException ex){
            throw new ReplyCreationException("Could not create reply of class "+this.replyClass.getName(), ex);
        }
    }
    
    
    public static class ReplyCreationException extends Exception {
        /**
         * Package-private, so only classes in this package can create it.
         */
        ReplyCreationException(String message, Throwable cause){
            super(message, cause);
        }
    }
}
