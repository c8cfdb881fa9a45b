// Stand-in for java-unrar's Archive (not served by Maven Central): hands the reading on to junrar.
// junrar reads unencrypted archives only, so an encrypted entry fails with its error type.
package de.innosystec.unrar;

import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Archive {
    private final com.github.junrar.Archive archive;

    public Archive(File file, final UnrarCallback callback, String password, boolean readOnly)
            throws RarException, IOException {
        try {
            archive = new com.github.junrar.Archive(file, new com.github.junrar.UnrarCallback() {
                @Override
                public boolean isNextVolumeReady(com.github.junrar.Volume nextVolume) {
                    return callback != null && callback.isNextVolumeReady(null);
                }

                @Override
                public void volumeProgressChanged(long current, long total) {
                    if (callback != null) {
                        callback.volumeProgressChanged(current, total);
                    }
                }
            });
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e);
        }
    }

    public Object getMainHeader() {
        return archive.getMainHeader();
    }

    public List<FileHeader> getFileHeaders() {
        List<FileHeader> headers = new ArrayList<FileHeader>();
        for (com.github.junrar.rarfile.FileHeader header : archive.getFileHeaders()) {
            headers.add(new FileHeader(header));
        }
        return headers;
    }

    public void extractFile(FileHeader header, OutputStream os) throws RarException {
        try {
            archive.extractFile(header.getHeader(), os);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e);
        }
    }

    public void close() throws IOException {
        archive.close();
    }
}
