/*
 * Serializable login request: an action code with either a login jar name and version, or a file
 * package, never both.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class LoginAction implements Serializable {
    public final int actionCode;
    public final String loginJar;
    public final String loginVersion;
    public final FileBytePackage filePackage;
    
    
    /**
     * Code-only form; the jar name, version and package all stay null.
     */
    public LoginAction(int action){
        this(action, null, null, null);
    }
    
    
    public LoginAction(int action, String loginJar, String loginVersion){
        this(action, loginJar, loginVersion, null);
    }
    
    
    public LoginAction(int action, FileBytePackage filePackage){
        this(action, null, null, filePackage);
    }
    
    
    /**
     * Private, so the public constructors decide which fields get values; the fields they leave
     * out stay null.
     */
    private LoginAction(int action, String loginJar, String loginVersion, FileBytePackage filePackage){
        this.actionCode = action; this.loginJar = loginJar; this.loginVersion = loginVersion; this.filePackage = filePackage;
    }
}
