// Stand-in for java-unrar's file header (not served by Maven Central): a view of junrar's header.
package de.innosystec.unrar.rarfile;

public class FileHeader {
    final com.github.junrar.rarfile.FileHeader header;

    public FileHeader(com.github.junrar.rarfile.FileHeader header) {
        this.header = header;
    }

    public com.github.junrar.rarfile.FileHeader getHeader() {
        return header;
    }

    public boolean isFileHeader() {
        return header.isFileHeader();
    }

    public boolean isUnicode() {
        return header.isUnicode();
    }

    public String getFileNameW() {
        return header.getFileNameW();
    }

    public String getFileNameString() {
        return header.getFileNameString();
    }

    public boolean isDirectory() {
        return header.isDirectory();
    }
}
