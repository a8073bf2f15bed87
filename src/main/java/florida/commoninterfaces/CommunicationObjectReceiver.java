/*
 * Sink for communication objects; implementations may block, hence InterruptedException.
 */
package florida.commoninterfaces;

public interface CommunicationObjectReceiver {
    
    void receiveCommunicationObject(CommunicationObject co) throws InterruptedException;
}
