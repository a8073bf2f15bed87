/*
 * End-to-end tests of the client against StubServer in the same JVM. Each test starts a server on
 * a free port with the single account alice/secret, then drives new clients through the login and
 * lobby windows. Assertions read the server's log lines from the shared print buffer, so a test
 * takes a mark before acting and checks only what was printed after it. The guimodules folder
 * stays between tests: tests that must see a download delete login.jar and lobby.jar first, and
 * the others use whatever jars are already there.
 */
package florida.clientapplication;

import static florida.clientapplication.ClientDriver.awaitPrinted;
import static florida.clientapplication.ClientDriver.dialog;
import static florida.clientapplication.ClientDriver.mark;
import static florida.clientapplication.ClientDriver.printedSince;
import static florida.clientapplication.ClientDriver.type;
import static florida.clientapplication.ClientDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import florida.stubserver.StubServer;

import java.io.File;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** The client's jobs against the stand-in server. */
public class ServerJobsTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File MODULES = new File("guimodules");
    
    @After
    public void closeWindows(){
        ClientDriver.closeWindows();
    }
    
    
    private static StubServer server(String version) throws Exception{
        // Port 0 gives any free port. The version string is passed to the server for the module
        // jars it serves.
        return new StubServer(0, version, Map.of("alice", "secret"));
    }
    
    
    /** Connects a new client and logs in; returns the client once the login module has sent the password. */
    private static ClientDriver login(StubServer server, String password) throws Exception{
        ClientDriver client = new ClientDriver();
        client.connect("127.0.0.1", server.port());
        // The login window has one field, so the user name and password are typed into it
        // together, separated by a space.
        type(window("Florida login"), "alice "+password, "Login");
        return client;
    }
    
    
    private static void deleteModuleJars(){
        // A missing file is simply not deleted; the result is ignored.
        new File(MODULES, "login.jar").delete();
        new File(MODULES, "lobby.jar").delete();
    }
    
    
    @Test
    public void connectPairsTheSecureChannelAndShowsTheDownloadedLoginModule() throws Exception {
        deleteModuleJars();
        StubServer server = server("1");
        int mark = mark();
        ClientDriver client = new ClientDriver();
        client.connect("127.0.0.1", server.port());
        window("Florida login");
        awaitPrinted(mark, "user 1 secure channel paired");
        // In StubServer, LoginAction code 2 is the request answered with login.jar's bytes, so
        // this line shows the jar was downloaded rather than found on disk.
        assertTrue(printedSince(mark).contains("user 1 plain got ServerLoginObject LoginAction 2"));
        assertTrue(new File(MODULES, "login.jar").isFile());
        ClientDriver.await("the main window closed", () -> !client.view.frame.isDisplayable());
    }
    
    
    @Test
    public void secureChannelToAnAddressTheCertificateDoesNotNameDisconnects() throws Exception {
        StubServer server = server("1");
        int mark = mark();
        ClientDriver client = new ClientDriver();
        client.connect("127.0.0.2", server.port());
        awaitPrinted(mark, "user 1 plain connection closed");
        ClientDriver.await("the client not connected", () -> client.view.frame.getTitle().equals("FloridaCA - Not connected"));
        assertFalse(printedSince(mark).contains("user 1 secure channel paired"));
    }
    
    
    @Test
    public void rightPasswordBringsTheLobbyThroughItsDownload() throws Exception {
        deleteModuleJars();
        StubServer server = server("1");
        int mark = mark();
        login(server, "secret");
        window("Florida lobby");
        String got = printedSince(mark);
        // The login module sends "alice secret" as ModuleAction 3 on the secure channel; the
        // server splits it at the first space and checks the password against its accounts.
        assertTrue(got.contains("user 1 secure got ServerLoginObject ModuleAction 3 module 1 message alice secret"));
        // Checks the order of the log lines. In StubServer, ModuleAction 7 asks for lobby.jar's
        // bytes and 8 asks for the lobby and game modules, so the jar must be fetched after the
        // lobby request and before the modules.
        assertTrue(got.indexOf("LobbyAction 1") < got.indexOf("ModuleAction 7") && got.indexOf("ModuleAction 7") < got.indexOf("ModuleAction 8"));
        assertTrue(new File(MODULES, "lobby.jar").isFile());
    }
    
    
    @Test
    public void jarsAlreadyThereAreUsedAndJarsOfAnotherVersionFetchedAgain() throws Exception {
        // No jars are deleted here, so after this login both jars are present in the same version
        // as the server's.
        StubServer server = server("1");
        login(server, "secret");
        window("Florida lobby");
        ClientDriver.closeWindows();
        int mark = mark();
        login(server, "secret");
        window("Florida lobby");
        String upToDate = printedSince(mark);
        // The second client is user 2 of the same server. With both jars current, it asks for the
        // modules straight away.
        assertTrue(upToDate.contains("user 2 plain got ServerMainObject ModuleAction 8"));
        // Neither jar request appears, so both jars on disk were reused.
        assertFalse(upToDate.contains("LoginAction 2") || upToDate.contains("ModuleAction 7"));
        ClientDriver.closeWindows();
        mark = mark();
        // A new server starts counting users at 1 again. Its jars carry version "2", which differs
        // from the jars on disk, so both are requested again.
        login(server("2"), "secret");
        window("Florida lobby");
        String otherVersion = printedSince(mark);
        assertTrue(otherVersion.contains("user 1 plain got ServerLoginObject LoginAction 2"));
        assertTrue(otherVersion.contains("user 1 plain got ServerMainObject ModuleAction 7"));
    }
    
    
    @Test
    public void lobbyMessageComesBackAndItsReplyReachesTheServer() throws Exception {
        StubServer server = server("1");
        int mark = mark();
        login(server, "secret");
        JFrame lobby = window("Florida lobby");
        type(lobby, "hello", "Send");
        JTextArea received = ClientDriver.components(lobby, JTextArea.class).get(0);
        // The server echoes the text back to the lobby as ModuleAction 1, and the lobby appends it
        // with a newline to its first text area.
        ClientDriver.await("the message back in the lobby", () -> received.getText().equals("hello\n"));
        // The server also sends the text as ModuleAction 2, and the lobby module (id 2) answers it
        // with "Module 2 read: " plus the text in upper case, so "hello" gives HELLO.
        awaitPrinted(mark, "user 1 plain got ServerMainObject ModuleAction 2 module 2 message Module 2 read: HELLO");
    }
    
    
    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        // "wrong" does not match alice's password, so the server answers with LoginAction 4.
        login(server("1"), "wrong");
        dialog("Login failed");
    }
    
    
    @Test
    public void gameModuleGetsTheMessageSentToIt() throws Exception {
        int mark = mark();
        login(server("1"), "secret");
        // Game sends the text to the game module manager. The server passes it on to game module
        // 3, which prints it.
        type(window("Florida lobby"), "move e2e4", "Game");
        awaitPrinted(mark, "StubGameModule 3 got: move e2e4");
    }
    
    
    @Test
    public void disconnectClosesTheConnectionAndConnectLogsInAgainOnce() throws Exception {
        StubServer server = server("1");
        int mark = mark();
        ClientDriver client = new ClientDriver();
        client.connect("127.0.0.1", server.port());
        window("Florida login");
        // Disposes every window, the main one included; its buttons can still be clicked directly.
        ClientDriver.closeWindows();
        // Unlike connect, this clicks outside the event thread.
        client.view.disconnectButton.doClick();
        awaitPrinted(mark, "user 1 plain connection closed");
        awaitPrinted(mark, "user 1 secure connection closed");
        client.connect("127.0.0.1", server.port());
        awaitPrinted(mark, "user 2 secure channel paired");
        window("Florida login");
        // With limit -1, split keeps trailing empty strings, so the number of pieces minus one is
        // the number of occurrences. For example, a single occurrence at the very end splits into
        // two pieces and gives 1.
        assertEquals(1, printedSince(mark).split("user 2 plain got ServerLoginObject LoginAction 1", -1).length-1);
    }
}
