// Stand-in for java-unrar's callback (not served by Maven Central); Archive hands its calls on from junrar.
package de.innosystec.unrar;

import java.io.File;

public interface UnrarCallback {
    boolean isNextVolumeReady(File nextVolume);

    void volumeProgressChanged(long current, long total);
}
