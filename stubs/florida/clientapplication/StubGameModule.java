/*
 * Stand-in for a game module of the Florida server: shipped in the stand-in server's lobby.jar,
 * not part of the client.
 */
package florida.clientapplication;

import java.io.Serializable;

public class StubGameModule extends ClientGameModule {
    
    public StubGameModule(long id){
        super(id);
    }
    
    
    public void receiveMessage(Serializable message){
        System.out.println("StubGameModule "+moduleID+" got: "+message);
    }
    
    
    public Serializable receiveMessageReply(Serializable message){
        receiveMessage(message);
        return null;
    }
}
