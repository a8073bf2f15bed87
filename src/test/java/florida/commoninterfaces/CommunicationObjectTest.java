/*
 * Unit tests of the shared messaging types. The first sends objects through a started
 * ObjectManager to receivers that record what reaches them, checking delivery by exact class and
 * by class mask, replacement of a mask subscription, and that an unrouted object is dropped. The
 * second checks how createReplyObject builds a reply from a request's reply class.
 */
package florida.commoninterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommunicationObjectTest {
    
    /**
     * Deliveries may come from a thread other than the test's, hence the blocking queue. next
     * waits up to five seconds and gives null on a timeout.
     */
    static class Receiver implements CommunicationObjectReceiver {
        final LinkedBlockingQueue<CommunicationObject> got = new LinkedBlockingQueue<CommunicationObject>();
        
        public void receiveCommunicationObject(CommunicationObject co){
            got.add(co);
        }
        
        CommunicationObject next() throws InterruptedException{
            return got.poll(5, TimeUnit.SECONDS);
        }
    }
    
    
    @Test
    public void routerDeliversByExactClassAndByMaskAndGoesOnPastUnroutedObjects() throws Exception {
        ObjectManager router = new ObjectManager("TestObjectManager");
        router.start();
        Receiver gui = new Receiver(), oldConnection = new Receiver(), connection = new Receiver();
        router.subscribeSingleClass(ClientGUIObject.class, gui);
        router.subscribeClassMask(ServerObject.class, oldConnection);
        // The same mask subscribed again should replace oldConnection, which must then receive
        // nothing.
        router.subscribeClassMask(ServerObject.class, connection);
        CommunicationObject toGui = new ClientGUIObject("gui", null, false);
        CommunicationObject toServer = new ServerLoginObject("login", null, false);
        // Nobody subscribes to ClientGameObject, so the router must drop this object and still
        // deliver the two that follow.
        router.receiveCommunicationObject(new ClientGameObject("nobody takes this", null, false));
        router.receiveCommunicationObject(toGui);
        router.receiveCommunicationObject(toServer);
        assertSame(toGui, gui.next());
        assertSame(toServer, connection.next());
        assertTrue(gui.got.isEmpty() && oldConnection.got.isEmpty() && connection.got.isEmpty());
    }
    
    
    @Test
    public void replyIsOfTheSendersReplyClassAndNeedsOne() throws Exception {
        // The second argument is the class the reply must have, and the third is the encrypt flag.
        CommunicationObject request = new ClientGUIObject("question", ServerMainObject.class, true);
        // The reply's class comes from the request's reply class, while its own reply class and
        // encrypt flag come from these arguments.
        CommunicationObject reply = request.createReplyObject("answer", ClientGUIObject.class, true);
        assertEquals(ServerMainObject.class, reply.getClass());
        assertEquals("answer", reply.message);
        assertEquals(ClientGUIObject.class, reply.replyClass);
        assertTrue(reply.encrypt);
        CommunicationObject noReplyWanted = new ServerMainObject("note", null, false);
        // A request whose reply class is null cannot be answered, so createReplyObject throws.
        assertThrows(CommunicationObject.ReplyCreationException.class, () -> noReplyWanted.createReplyObject("answer", null, false));
    }
}
