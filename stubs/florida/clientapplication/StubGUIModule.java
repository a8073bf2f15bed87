/*
 * Stand-in for the Florida server's GUI modules (login and lobby): shipped in the stand-in server's
 * login.jar and lobby.jar, not part of the client.
 */
package florida.clientapplication;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class StubGUIModule extends GUIModule implements ActionListener
{
    private final boolean lobby;
    private transient JTextField input;
    private transient JTextArea received;
    
    public StubGUIModule(long id, boolean lobby)
    {
        super(id);
        this.lobby = lobby;
    }
    
    public void showComponent()
    {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(lobby ? "Florida lobby" : "Florida login");
            JPanel buttons = new JPanel();
            input = new JTextField(20);
            received = new JTextArea(5,20);
            received.setEditable(false);
            for(String command : lobby ? new String[]{"Send","Game"} : new String[]{"Login"})
            {
                JButton button = new JButton(command);
                button.addActionListener(this);
                buttons.add(button);
            }
            frame.add(input,BorderLayout.NORTH);
            frame.add(buttons,BorderLayout.CENTER);
            frame.add(received,BorderLayout.SOUTH);
            frame.pack();
            frame.setVisible(true);
        });
    }
    
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            switch(e.getActionCommand())
            {
                case "Login":
                    sendLoginMessage(input.getText(),true,false);
                    break;
                case "Send":
                    sendServerMessage(input.getText(),false,true);
                    break;
                default:
                    sendGameModuleManagerMessage(input.getText(),false,false);
            }
        }
        catch(InterruptedException ex)
        {
            Logger.getLogger(StubGUIModule.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public void receiveMessage(Serializable message)
    {
        SwingUtilities.invokeLater(() -> received.append(message + "\n"));
    }
    
    public Serializable receiveMessageReply(Serializable message)
    {
        return "Module " + moduleID + " read: " + String.valueOf(message).toUpperCase();
    }
}
