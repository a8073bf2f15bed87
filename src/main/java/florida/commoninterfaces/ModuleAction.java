/*
 * Serializable request addressed to a module by ID, carrying either a message or a module file
 * name, with or without a version.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class ModuleAction implements Serializable {
    public final int actionCode;
    public final long moduleID;
    public final Serializable message;
    public final String moduleFilename;
    public final String moduleVersion;
    
    
    /**
     * Message form; the file name and version stay null.
     */
    public ModuleAction(int action, long moduleID, Serializable message){
        this(action, moduleID, message, null, null);
    }
    
    
    /**
     * The file name and version come before the ID here, unlike in the private constructor; the
     * message stays null.
     */
    public ModuleAction(int action, String moduleFilename, String moduleVersion, long moduleID){
        this(action, moduleID, null, moduleFilename, moduleVersion);
    }
    
    
    /**
     * File-name-only form; the message and version stay null.
     */
    public ModuleAction(int action, String moduleFilename, long moduleID){
        this(action, moduleID, null, moduleFilename, null);
    }
    
    
    /**
     * Each public constructor passes through here.
     */
    private ModuleAction(int action, long moduleID, Serializable message, String moduleFilename, String moduleVersion){
        this.actionCode = action; this.moduleID = moduleID; this.message = message;
        this.moduleFilename = moduleFilename; this.moduleVersion = moduleVersion;
    }
}
