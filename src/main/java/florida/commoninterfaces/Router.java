package florida.commoninterfaces;

public interface Router extends CommunicationObjectReceiver {
    
    /** Objects of exactly this class go to the receiver; a later subscription for the class replaces it. */
    void subscribeSingleClass(Class<?> objectClass, CommunicationObjectReceiver receiver) throws InterruptedException;
    
    /** Objects that are instances of this class go to the receiver; a later subscription for the class replaces it. */
    void subscribeClassMask(Class<?> objectClass, CommunicationObjectReceiver receiver) throws InterruptedException;
}
