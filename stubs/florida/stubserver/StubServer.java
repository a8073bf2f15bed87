/*
 * Stand-in for the Florida server, which is not part of this project: it speaks the client's protocol
 * (login, lobby and game modules, the secure channel) so that the client's jobs can be run here.
 */
package florida.stubserver;

import florida.clientapplication.ClientMainAction;
import florida.clientapplication.StubGUIModule;
import florida.clientapplication.StubGameModule;
import florida.commoninterfaces.ClientGUIObject;
import florida.commoninterfaces.ClientGameObject;
import florida.commoninterfaces.ClientMainObject;
import florida.commoninterfaces.CommunicationObject;
import florida.commoninterfaces.ConnectionAction;
import florida.commoninterfaces.FileBytePackage;
import florida.commoninterfaces.LobbyAction;
import florida.commoninterfaces.LoginAction;
import florida.commoninterfaces.ModuleAction;
import florida.commoninterfaces.ServerGMObject;
import florida.commoninterfaces.ServerLoginObject;
import florida.commoninterfaces.ServerMainObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class StubServer {
    static final long LOGIN_ID = 1, LOBBY_ID = 2, GAME_ID = 3;
    private final ServerSocket serverSocket;
    private final SSLServerSocket secureServerSocket;
    private final Map<String, String> accounts;
    private final String version;
    private final byte[] loginJar;
    private final byte[] lobbyJar;
    private final AtomicLong lastUserID = new AtomicLong();
    private final Set<Long> users = ConcurrentHashMap.newKeySet();
    
    
    public StubServer(int port, String version, Map<String, String> accounts) throws IOException{
        this.version = version; this.accounts = accounts;
        loginJar = jar(version, StubGUIModule.class);
        lobbyJar = jar(version, StubGUIModule.class, StubGameModule.class);
        serverSocket = new ServerSocket(port);
        secureServerSocket = (SSLServerSocket)SSLServerSocketFactory.getDefault().createServerSocket(0);
        new Thread(this::acceptPlain, "StubServer plain").start();
        new Thread(this::acceptSecure, "StubServer secure").start();
        System.out.println("StubServer: listening on port "+port()+", secure port "+secureServerSocket.getLocalPort()+", modules version "+version);
    }
    
    
    public int port(){
        return serverSocket.getLocalPort();
    }
    
    
    private static byte[] jar(String version, Class<?>... classes) throws IOException{
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try(JarOutputStream jar = new JarOutputStream(bytes, manifest)){
            for(Class<?> c : classes){
                String entry = c.getName().replace('.', '/')+".class";
                jar.putNextEntry(new JarEntry(entry));
                try(InputStream in = c.getClassLoader().getResourceAsStream(entry)){
                    in.transferTo(jar);
                }
            }
        }
        return bytes.toByteArray();
    }
    
    
    private void acceptPlain(){
        try{
            while(true){
                Socket socket = serverSocket.accept();
                long userID = lastUserID.incrementAndGet();
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                users.add(userID);
                System.out.println("StubServer: user "+userID+" connected from "+socket.getRemoteSocketAddress());
                send(out, new ConnectionAction(Integer.MAX_VALUE-1, userID, secureServerSocket.getLocalPort()));
                new Thread(() -> serve(userID, "plain", socket, in, out), "StubServer user "+userID).start();
            }
        }catch(IOException ex){
            Logger.getLogger(StubServer.class.getName()).log(Level.SEVERE, "plain accept failed", ex);
        }
    }
    
    
    private void acceptSecure(){
        try{
            while(true){
                Socket socket = secureServerSocket.accept();
                new Thread(() -> pair(socket), "StubServer secure").start();
            }
        }catch(IOException ex){
            Logger.getLogger(StubServer.class.getName()).log(Level.SEVERE, "secure accept failed", ex);
        }
    }
    
    
    private void pair(Socket socket){
        try{
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Object first = in.readObject();
            if(first instanceof ConnectionAction && ((ConnectionAction)first).actionCode == Integer.MIN_VALUE && users.contains(((ConnectionAction)first).userID)){
                long userID = ((ConnectionAction)first).userID;
                System.out.println("StubServer: user "+userID+" secure channel paired");
                serve(userID, "secure", socket, in, out);
            }else{
                System.out.println("StubServer: secure connection without a known user, closed");
                socket.close();
            }
        }catch(IOException | ClassNotFoundException ex){
            System.out.println("StubServer: secure connection closed before pairing");
        }
    }
    
    
    private void serve(long userID, String channel, Socket socket, ObjectInputStream in, ObjectOutputStream out){
        try{
            while(true){
                CommunicationObject co = (CommunicationObject)in.readObject();
                handle(userID+" "+channel, co, out);
            }
        }catch(IOException | ClassNotFoundException ex){
            System.out.println("StubServer: user "+userID+" "+channel+" connection closed");
        }finally{
            try{
                socket.close();
            }catch(IOException ex){
                Logger.getLogger(StubServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    
    private void handle(String user, CommunicationObject co, ObjectOutputStream out) throws IOException{
        String got = "StubServer: user "+user+" got "+co.getClass().getSimpleName()+" "+co.message.getClass().getSimpleName();
        if(co.message instanceof LoginAction){
            int code = ((LoginAction)co.message).actionCode;
            System.out.println(got+" "+code);
            if(code == 1){
                send(out, reply(co, new LoginAction(9, "login.jar", version)));
            }else if(code == 2){
                send(out, reply(co, new LoginAction(10, new FileBytePackage("login.jar", loginJar))));
            }else if(code == 0){
                send(out, reply(co, new ModuleAction(6, LOGIN_ID, new StubGUIModule(LOGIN_ID, false))));
                send(out, new ClientMainObject(new ClientMainAction(ClientMainAction.LOGINMODULE_SENT), null, false));
            }
        }else if(co.message instanceof LobbyAction){
            System.out.println(got+" "+((LobbyAction)co.message).actionCode);
            send(out, new ClientGUIObject(new ModuleAction(4, "lobby.jar", version, LOBBY_ID), ServerMainObject.class, false));
        }else if(co.message instanceof ModuleAction){
            ModuleAction ma = (ModuleAction)co.message;
            System.out.println(got+" "+ma.actionCode+" module "+ma.moduleID+" message "+ma.message);
            if(ma.actionCode == 7){
                send(out, new ClientGUIObject(new ModuleAction(5, LOBBY_ID, new FileBytePackage("lobby.jar", lobbyJar)), ServerMainObject.class, false));
            }else if(ma.actionCode == 8){
                send(out, new ClientGUIObject(new ModuleAction(6, LOBBY_ID, new StubGUIModule(LOBBY_ID, true)), null, false));
                send(out, new ClientGameObject(new ModuleAction(6, GAME_ID, new StubGameModule(GAME_ID)), null, false));
            }else if(ma.actionCode == 3 && co instanceof ServerLoginObject){
                String[] login = String.valueOf(ma.message).split(" ", 2);
                boolean right = login.length == 2 && login[1].equals(accounts.get(login[0]));
                send(out, new ClientMainObject(new LoginAction(right ? 3 : 4), null, false));
            }else if(ma.actionCode == 3 && co instanceof ServerMainObject){
                send(out, new ClientGUIObject(new ModuleAction(1, ma.moduleID, ma.message), null, false));
                send(out, new ClientGUIObject(new ModuleAction(2, ma.moduleID, ma.message), ServerMainObject.class, false));
            }else if(ma.actionCode == 3 && co instanceof ServerGMObject){
                send(out, new ClientGameObject(new ModuleAction(1, GAME_ID, ma.message), null, false));
            }
        }else{
            System.out.println(got);
        }
    }
    
    
    private static CommunicationObject reply(CommunicationObject co, Serializable message) throws IOException{
        try{
            return co.createReplyObject(message, null, co.encrypt);
        }catch(CommunicationObject.ReplyCreationException ex){
            throw new IOException(ex);
        }
    }
    
    
    private static void send(ObjectOutputStream out, Serializable object) throws IOException{
        synchronized(out){
            out.writeObject(object);
            out.flush();
        }
    }
    
    
    public static void main(String[] args) throws IOException{
        Map<String, String> accounts = new HashMap<String, String>();
        for(int i = 1; i < args.length; i++){
            String[] account = args[i].split(":", 2);
            accounts.put(account[0], account[1]);
        }
        new StubServer(Integer.parseInt(args[0]), "1.0", accounts);
    }
}
