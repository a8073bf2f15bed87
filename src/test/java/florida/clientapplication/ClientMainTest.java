/*
 * JUnit tests of the client's main window before and after failed connection attempts. Each test
 * builds its own ClientDriver, which starts a fresh ClientMain, and the @After method disposes all
 * windows so that the next test sees only its own.
 */
package florida.clientapplication;

import static florida.clientapplication.ClientDriver.await;
import static florida.clientapplication.ClientDriver.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ClientMainTest {
    
    @After
    public void closeWindows(){
        ClientDriver.closeWindows();
    }
    
    
    @Test
    public void startsNotConnectedAndClearEmptiesTheFields() throws Exception {
        ClientMainGUI view = new ClientDriver().view;
        assertEquals("FloridaCA - Not connected", view.frame.getTitle());
        assertTrue(view.connectButton.isEnabled() && view.clearButton.isEnabled());
        assertFalse(view.disconnectButton.isEnabled());
        // Fills the fields and clicks Clear on the event thread. Once invokeAndWait returns, the
        // clear has run, so the getters below read its result.
        SwingUtilities.invokeAndWait(() -> {
            view.serverAddress.setText("127.0.0.1");
            view.serverPort.setText("4444");
            view.clearButton.doClick();
        });
        assertEquals("", view.getServerAddress());
        assertEquals("", view.getServerPort());
    }
    
    
    @Test
    public void failedConnectsReturnToNotConnected() throws Exception {
        ClientDriver client = new ClientDriver();
        int closedPort;
        // Port 0 lets the system choose a free port. Closing the socket at the end of the try
        // leaves a port with no listener, so the connect to it should fail.
        try(ServerSocket free = new ServerSocket(0)){
            closedPort = free.getLocalPort();
        }
        // "abc" is not a number, so this should stop at the port check before any socket is
        // opened.
        client.connect("127.0.0.1", "abc");
        dialog("Port value must be positive integer (between 0 and 2147483647)");
        awaitNotConnected(client.view);
        client.connect("127.0.0.1", closedPort);
        dialog("Could not connect to host: 127.0.0.1:"+closedPort);
        awaitNotConnected(client.view);
    }
    
    
    private static void awaitNotConnected(ClientMainGUI view) throws InterruptedException{
        // Not connected means both the title is back and Connect is enabled again.
        await("Not connected", () -> view.frame.getTitle().equals("FloridaCA - Not connected") && view.connectButton.isEnabled());
    }
}
