/*
 * Declares the server calls the reporting code needs: three report requests that take the device
 * identifiers, plus a version-code gate.
 */
package com.smart.app.jijia.novel.analysis.j;

import com.smart.app.jijia.novel.analysis.UniqueId;

public interface UploadApi {
    UploadResult requestSystemActive(UniqueId uniqueId);
    UploadResult requestCustomActive(UniqueId uniqueId);
    UploadResult requestCustomActiveNextDay(UniqueId uniqueId);

    boolean isVersionSupported(long newUserVersionCode);
}
