/*
 * Drives the client's Swing windows from test code: the constructor starts a ClientMain and polls
 * until its main window shows, and the static helpers find windows, dialogs and components by
 * polling in the same way. Every wait goes through await, which retries a probe every 50 ms for up
 * to 20 seconds. When the class is first loaded, a static block splits System.out in two, so
 * everything printed after that by any thread in the JVM still reaches the console and is also
 * appended to one shared buffer. mark and printedSince slice that buffer, so a test reads only
 * what was printed after its mark.
 */
package florida.clientapplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: starts a ClientMain and works it through its windows, as a user would; keeps what the program prints. */
class ClientDriver {
    /**
     * StringBuffer is synchronized, so printing threads can append while a test thread reads. The
     * buffer only grows, which keeps any earlier mark a valid offset.
     */
    private static final StringBuffer printed = new StringBuffer();
    
    static {
        // Keeps the original stream so that printed text still reaches the console.
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream(){
            public void write(int b){
                // Single bytes take the array path so that both the console and the buffer receive
                // them.
                write(new byte[]{(byte)b}, 0, 1);
            }
            
            public void write(byte[] b, int off, int len){
                console.write(b, off, len);
                // Each chunk is decoded with the platform default charset before it is appended.
                printed.append(new String(b, off, len));
            }
        }, true));
    }
    
    final ClientMainGUI view;
    
    
    ClientDriver() throws InterruptedException{
        // Frames that existed before the start are excluded, so a window left over from an earlier
        // driver is not picked.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        new ClientMain();
        view = await("the client's window", () -> {
            for(Frame f : Frame.getFrames()){
                // Only a new, showing JFrame whose content pane is a ClientMainGUI counts as this
                // client's window.
                if(!before.contains(f) && f instanceof JFrame && f.isShowing() && ((JFrame)f).getContentPane() instanceof ClientMainGUI){
                    return (ClientMainGUI)((JFrame)f).getContentPane();
                }
            }
            return null;
        });
    }
    
    
    void connect(String address, int port) throws Exception{
        // The int is passed on as its decimal text; for example, 4444 becomes "4444".
        connect(address, String.valueOf(port));
    }
    
    
    void connect(String address, String port) throws Exception{
        // Runs on the event thread and blocks until it finishes. doClick calls the button's
        // listeners synchronously, so the click has been handled when this returns, though not any
        // work those listeners start elsewhere.
        SwingUtilities.invokeAndWait(() -> {
            view.serverAddress.setText(address);
            view.serverPort.setText(port);
            view.connectButton.doClick();
        });
    }
    
    
    /**
     * A probe result of null or Boolean.FALSE means "not yet"; any other value ends the wait and
     * is returned, so boolean probes return TRUE. The probe runs on the caller's thread, not the
     * event thread. After 20000 ms of misses, this throws AssertionError.
     */
    static <T> T await(String what, Supplier<T> probe) throws InterruptedException{
        for(long end = System.currentTimeMillis()+20000; System.currentTimeMillis() < end; Thread.sleep(50)){
            T found = probe.get();
            if(found != null && !Boolean.FALSE.equals(found)){
                return found;
            }
        }
        throw new AssertionError("Timed out waiting for "+what);
    }
    
    
    static int mark(){
        // The offset to pass to printedSince or awaitPrinted later.
        return printed.length();
    }
    
    
    static String printedSince(int mark){
        return printed.substring(mark);
    }
    
    
    static void awaitPrinted(int mark, String text) throws InterruptedException{
        // Searches everything printed since the mark, so text printed before this call still
        // counts.
        await("\""+text+"\" to be printed", () -> printedSince(mark).contains(text));
    }
    
    
    static JFrame window(String title) throws InterruptedException{
        // Matches the exact title of any showing frame and returns it cast to JFrame.
        return await("window "+title, () -> {
            for(Frame f : Frame.getFrames()){
                if(f.isShowing() && title.equals(f.getTitle())){
                    return (JFrame)f;
                }
            }
            return null;
        });
    }
    
    
    /** Waits for the message dialog that shows the message, and closes it. */
    static void dialog(String message) throws InterruptedException{
        // The message must equal the text exactly. The window holding that option pane is returned
        // as a JDialog.
        JDialog dialog = await("dialog "+message, () -> {
            for(Window w : Window.getWindows()){
                for(JOptionPane pane : components(w, JOptionPane.class)){
                    if(w.isShowing() && message.equals(pane.getMessage())){
                        return (JDialog)w;
                    }
                }
            }
            return null;
        });
        dialog.dispose();
    }
    
    
    /** Types the text into the window's text field and presses its button. */
    static void type(JFrame window, String text, String button) throws Exception{
        SwingUtilities.invokeAndWait(() -> {
            // The text goes into the first text field in component order. Every button whose label
            // equals the given text is clicked; if none matches, nothing is clicked.
            components(window, JTextField.class).get(0).setText(text);
            for(JButton b : components(window, JButton.class)){
                if(b.getText().equals(button)){
                    b.doClick();
                }
            }
        });
    }
    
    
    /**
     * Depth-first: a matching container is listed before the matches inside it. Starting from a
     * JFrame, the search descends through its root pane.
     */
    static <T> List<T> components(Container container, Class<T> type){
        List<T> found = new ArrayList<T>();
        for(Component c : container.getComponents()){
            if(type.isInstance(c)){
                found.add(type.cast(c));
            }
            if(c instanceof Container){
                found.addAll(components((Container)c, type));
            }
        }
        return found;
    }
    
    
    static void closeWindows(){
        // Disposes every window the JVM knows of, earlier tests' windows included.
        for(Window w : Window.getWindows()){
            w.dispose();
        }
    }
}
