/*
 * Wires the three buttons of ClientMainGUI to ClientMain. Clear empties the text fields on the
 * event thread, and disconnect calls the model directly. Connect runs createConnection on a new
 * thread so the blocking socket setup does not hold up the Swing event thread. Connection errors
 * become a message dialog plus a reset of the connecting and connected flags.
 */
package florida.clientapplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientMainController {
    ClientMain model;
    ClientMainGUI view;
    
    ClientMainController(ClientMain model, ClientMainGUI view){
        this.model = model; this.view = view;
        this.view.addClearButtonListener(new ClearButtonListener());
        this.view.addConnectButtonListener(new ConnectButtonListener());
        this.view.addDisconnectButtonListener(new DisconnectButtonListener());
    }
    
    
    
    class ClearButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            view.clearTFields();
            System.out.println(view+": Fields cleared");
        }
        
    }
    
    
    
    class ConnectButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            // A new thread is made for each click, and the address and port fields are read from
            // the view on that thread.
            new Thread(
                    (new Runnable(){
                        public void run(){
                            try {
                                model.createConnection(view.getServerAddress(), view.getServerPort());
                            } catch (InterruptedException ex) {
                                Logger.getLogger(ClientMainController.class.getName()).log(Level.SEVERE, null, ex);
                            }catch(NumberFormatException ex){
                                Logger.getLogger(ClientMainController.class.getName()).log(Level.SEVERE, null, ex);
                                (new Thread(view.showMessageDialog("Port value must be positive integer (between 0 and 2147483647)"))).start();
                                System.out.println("Port value must be positive integer (between 0 and 2147483647)");
                                // Each failure path clears both flags and notifies observers,
                                // since createConnection may already have marked connecting and
                                // notified before the socket failed.
                                ex.printStackTrace(); model.setConnecting(false); model.setConnected(false); model.setChangedAndNotifyObservers();
                            }catch(IllegalArgumentException ex){
                                Logger.getLogger(ClientMainController.class.getName()).log(Level.SEVERE, null, ex);
                                (new Thread(view.showMessageDialog("Impossible port value"))).start();
                                System.out.println("Impossible port value");
                                ex.printStackTrace(); model.setConnecting(false); model.setConnected(false);                                model.setChangedAndNotifyObservers();                            
                            }catch(UnknownHostException ex){
                                Logger.getLogger(ClientMainController.class.getName()).log(Level.SEVERE, null, ex);
                                (new Thread(view.showMessageDialog("Unkown host: "+view.getServerAddress()))).start();
                                System.out.println("Unkown host: "+view.getServerAddress());
                                ex.printStackTrace(); model.setConnecting(false); model.setConnected(false);                                model.setChangedAndNotifyObservers();
                            }catch(IOException ex){
                                Logger.getLogger(ClientMainController.class.getName()).log(Level.SEVERE, null, ex);
                                (new Thread(view.showMessageDialog("Could not connect to host: "+view.getServerAddress()+":"+view.getServerPort()))).start();
                                System.out.println("Could not connect to host: "+view.getServerAddress()+":"+view.getServerPort());
                                ex.printStackTrace(); model.setConnecting(false); model.setConnected(false);                                model.setChangedAndNotifyObservers();
                            }
                        }
                    })).start();
        }
    }
    
    
    class DisconnectButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            // Runs on the Swing event thread, which therefore performs the socket closing inside
            // disconnect.
            model.disconnect();
        }
    }
    
}
