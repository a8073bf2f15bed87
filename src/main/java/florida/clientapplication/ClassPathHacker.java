package florida.clientapplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Also the client's system class loader (-Djava.system.class.loader): it loads the classes of
 * java.class.path itself, so that classes loaded by it, ClientConnection's streams among them,
 * see the module jars added to it later.
 */
public class ClassPathHacker extends URLClassLoader {
    
    public ClassPathHacker(ClassLoader parent) throws IOException{
        super(classPath(), parent.getParent());
    }
    
    
    private static URL[] classPath() throws IOException{
        List<URL> urls = new ArrayList<URL>();
        for(String entry : System.getProperty("java.class.path").split(File.pathSeparator)){
            urls.add(new File(entry).toURI().toURL());
        }
        return urls.toArray(new URL[0]);
    }
    
    
    public static void addFile(File file, URLClassLoader loader) throws IOException{
        try{
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);
            addURL.invoke(loader, file.toURI().toURL());
        }catch(ReflectiveOperationException ex){
            throw new IOException("Could not add "+file+" to the class path", ex);
        }
    }
}
