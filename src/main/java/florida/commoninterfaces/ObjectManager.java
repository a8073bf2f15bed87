/*
 * Daemon thread that queues incoming communication objects and hands each one, in arrival order,
 * to the receiver subscribed for its class. Any thread enqueues through
 * receiveCommunicationObject; run takes objects off the queue, looks for an exact-class
 * subscription first and then scans the class-mask subscriptions. The queue and both maps are
 * concurrent, so subscriptions may change while the thread runs. Nothing is delivered until the
 * thread has been started.
 */
package florida.commoninterfaces;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectManager extends Thread implements Router {
    private final LinkedBlockingQueue<CommunicationObject> objectQueue = new LinkedBlockingQueue<CommunicationObject>();
    private final Map<Class<?>, CommunicationObjectReceiver> singleClassReceivers = new ConcurrentHashMap<Class<?>, CommunicationObjectReceiver>();
    private final Map<Class<?>, CommunicationObjectReceiver> classMaskReceivers = new ConcurrentHashMap<Class<?>, CommunicationObjectReceiver>();
    
    
    public ObjectManager(String name){
        super(name);
        // Daemon, so a thread blocked in take does not keep the JVM running.
        setDaemon(true);
    }
    
    
    public void receiveCommunicationObject(CommunicationObject co) throws InterruptedException {
        objectQueue.put(co);
    }
    
    
    public void subscribeSingleClass(Class<?> objectClass, CommunicationObjectReceiver receiver) {
        singleClassReceivers.put(objectClass, receiver);
    }
    
    
    public void subscribeClassMask(Class<?> objectClass, CommunicationObjectReceiver receiver) {
        classMaskReceivers.put(objectClass, receiver);
    }
    
    
    private CommunicationObjectReceiver receiverOf(CommunicationObject co){
        CommunicationObjectReceiver receiver = singleClassReceivers.get(co.getClass());
        if(receiver != null){
            return receiver;
        }
        // ConcurrentHashMap iteration order is unspecified, so when an object matches several
        // masks, say ClientObject and CommunicationObject, which receiver it reaches is not fixed.
        for(Map.Entry<Class<?>, CommunicationObjectReceiver> mask : classMaskReceivers.entrySet()){
            if(mask.getKey().isInstance(co)){
                return mask.getValue();
            }
        }
        return null;
    }
    
    
    @Override
    public void run(){
        try{
            while(!isInterrupted()){
                CommunicationObject co = objectQueue.take();
                CommunicationObjectReceiver receiver = receiverOf(co);
                if(receiver == null){
                    Logger.getLogger(ObjectManager.class.getName()).log(Level.WARNING, getName()+": no receiver for "+co.getClass().getName()+", dropped");
                }else{
                    // Delivery runs on this thread, so a slow receiver holds up every object
                    // queued behind it, and an InterruptedException from the receiver ends the
                    // loop.
                    receiver.receiveCommunicationObject(co);
                }
            }
        }catch(InterruptedException ex){
            Logger.getLogger(ObjectManager.class.getName()).log(Level.SEVERE, getName()+" interrupted", ex);
        }
    }
}
