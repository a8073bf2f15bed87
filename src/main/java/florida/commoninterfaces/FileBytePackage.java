/*
 * Serializable pair of a file name and its raw bytes; the array reference is stored as given.
 */
package florida.commoninterfaces;

import java.io.Serializable;

public class FileBytePackage implements Serializable {
    public final String filename;
    public final byte[] bytes;
    
    
    public FileBytePackage(String filename, byte[] bytes){
        this.filename = filename; this.bytes = bytes;
    }
}
