/*
 * Builds the client's connection window: a panel with server address and port fields above
 * Connect, Clear and Disconnect buttons, whose actions are supplied from outside through the
 * add...Listener methods. It observes a ClientMain model and, on every notification, re-reads the
 * model's connection flags to enable or disable the controls and retitle the frame. Because update
 * works on frame, createAndShowGUI (called directly or through run) has to run before the model
 * first notifies. Message dialogs are handed back as Runnables for the caller to run.
 */
package florida.clientapplication;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ClientMainGUI extends JPanel implements Observer, Runnable
{
    /**
     * Replaced on every update call by the observable that sent the notification, so it holds
     * whichever ClientMain notified last.
     */
    ClientMain model;
    private JLabel userNameLabel;
    private JLabel passwordLabel;
    private JLabel passwordVerificationLabel;
    
    private JLabel serverAddressLabel;
    private JLabel serverPortLabel;
    
    protected JTextField serverAddress;
    protected JTextField serverPort;
    protected JTextField userName;
    protected JTextField password;
    protected JTextField passwordVerification;
    protected JButton connectButton;
    protected JButton clearButton;
    protected JButton disconnectButton;

    /**
     * Set only in createAndShowGUI; update and every title change depend on it.
     */
    JFrame frame;
    
    public ClientMainGUI()
    {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        
        JPanel addressPane = new JPanel();
        addressPane.setLayout(new BoxLayout(addressPane,BoxLayout.X_AXIS));
        // createEmptyBorder takes top, left, bottom, right, so each row gets 10 pixels of space on
        // the left, right and below, and none above.
        addressPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        
        serverAddressLabel = new JLabel("Address:");
        // Ten columns sets the preferred width that pack uses when sizing the frame.
        serverAddress = new JTextField(10);
        
        addressPane.add(serverAddressLabel);
        addressPane.add(serverAddress);
        
        JPanel portPane = new JPanel();
        portPane.setLayout(new BoxLayout(portPane,BoxLayout.X_AXIS));
        portPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        
        serverPortLabel = new JLabel("Port:");
        serverPort = new JTextField(10);
        
        portPane.add(serverPortLabel);
        portPane.add(serverPort);
        
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        
        connectButton = new JButton("Connect");
        clearButton = new JButton("Clear");
        disconnectButton = new JButton("Disconnect");
        buttonPane.add(connectButton);
        buttonPane.add(clearButton);
        buttonPane.add(disconnectButton);
        
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,1,2,2,Color.black),
                                                     BorderFactory.createEmptyBorder(5,5,5,5)));
        
        add(addressPane);
        add(portPane);
        add(buttonPane);
        
        // Starts in the same state that update sets when the model is not connected.
        disconnectButton.setEnabled(false);
    }
    
    public void createAndShowGUI()
    {
        frame = new JFrame("FloridaCA - Not connected");
        
        // Closing this window ends the whole JVM, not only the window.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // Swing expects a content pane to be opaque; without this the frame background can show
        // through the panel.
        setOpaque(true);
        frame.setContentPane(this);
        
        frame.pack();
        frame.setVisible(true);
    }
    
    public void addClientMainModel(ClientMain model)
    {
        this.model = model;
    }
    
    String getServerAddress()
    {
        return serverAddress.getText();
    }
    
    /**
     * Returns the raw text; the port is not parsed or checked here.
     */
    String getServerPort()
    {
        return serverPort.getText();
    }
    
    /**
     * Clears only the address and port, the only text fields this panel adds to its layout.
     */
    void clearTFields()
    {
        serverAddress.setText("");
        serverPort.setText("");
    }
    
    void addConnectButtonListener(ActionListener al)
    {
        connectButton.addActionListener(al);
    }
    
    void addClearButtonListener(ActionListener al)
    {
        clearButton.addActionListener(al);
    }
    
    void addDisconnectButtonListener(ActionListener al)
    {
        disconnectButton.addActionListener(al);
    }
    
    /**
     * The branches are tested in order and the first match wins, so a connected model that has
     * sent the login module closes the window whatever its other flags are; for example
     * connected=true, loginModuleSent=false, isLoadingLoginModule=true gives the "Starting
     * login..." title. The last branch is reached only when the model is neither connected nor
     * connecting.
     */
    public void update(Observable o, Object arg)
    {
        // o is cast to ClientMain, so only ClientMain instances may notify this view.
        addClientMainModel((ClientMain) o);
        
        if( model.isConnected() && model.loginModuleSent())
        {
            // Once the login module has been sent the frame is disposed instead of having its
            // controls updated.
            frame.dispose();
        }
        else if( model.isConnected() && model.isLoadingLoginModule())
        {
            connectButton.setEnabled(false);
            disconnectButton.setEnabled(true);
            frame.setTitle("FloridaCA - Starting login...");
            
            serverAddress.setEnabled(false);
            serverPort.setEnabled(false);
            clearButton.setEnabled(false);
        }
        else if( model.isConnected())
        {
            connectButton.setEnabled(false);
            disconnectButton.setEnabled(true);
            frame.setTitle("FloridaCA - Connected");
            
            serverAddress.setEnabled(false);
            serverPort.setEnabled(false);
            clearButton.setEnabled(false);
        }
        else if( !model.isConnected() && model.isConnecting())
        {
            connectButton.setEnabled(false);
            disconnectButton.setEnabled(true);
            frame.setTitle("FloridaCA - Connecting...");
            
            serverAddress.setEnabled(false);
            serverPort.setEnabled(false);
            clearButton.setEnabled(false);
        }
        else if( !model.isConnected())
        {
            connectButton.setEnabled(true);
            disconnectButton.setEnabled(false);
            frame.setTitle("FloridaCA - Not connected");
            
            serverAddress.setEnabled(true);
            serverPort.setEnabled(true);
            clearButton.setEnabled(true);
        }
    }
    
    public void run()
    {
        createAndShowGUI();
    }
    
    /**
     * Only builds the Runnable; nothing appears until the caller runs it.
     */
    protected Runnable showMessageDialog(String message)
    {
        return new MessageDialog(message);
    }
    
    class MessageDialog extends JPanel implements Runnable
    {
        private String message;
        
        public MessageDialog(String message)
        {
            this.message = message;
        }
        
        public void run()
        {
            createAndShowGUI();
        }
        
        private void createAndShowGUI()
        {
            // Blocks until the user dismisses the dialog, which is owned by a fresh JFrame that is
            // never made visible.
            JOptionPane.showMessageDialog(new JFrame(),message);
        }
    }
}
