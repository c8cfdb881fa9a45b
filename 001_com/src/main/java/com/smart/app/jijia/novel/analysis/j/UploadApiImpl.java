/*
 * Sends each report through ActiveUploadService with a type code fixed per method, then turns the
 * returned integer into an UploadResult. It also fixes the minimum new-user version code that
 * allows reports.
 */
package com.smart.app.jijia.novel.analysis.j;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.UniqueId;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.net.network.service.ActiveUploadService;
import com.smart.app.jijia.novel.net.network.service.BaseRequestService;

public class UploadApiImpl implements UploadApi{
    /**
     * The three public request methods share this body and differ only in uploadType.
     */
    private UploadResult requestUploadActive(UniqueId uniqueId, int uploadType) {
        BaseRequestService<Integer> requestService = new ActiveUploadService(uploadType, uniqueId);

        // Stays -1 when post throws NetException, so a network failure reads as an unsuccessful
        // result.
        int retCode = -1;

        try {
            retCode = requestService.post();
        } catch (NetException e) {
            DebugLogUtil.debug("UploadActiveUtils", "reqUploadActiveApi NetException:" + e.toString());
        }

        // Success means a return code of exactly 0, and errorCode is always 0 here. Example: post
        // returning 0 gives (true, 0, 0); a NetException gives (false, -1, 0).
        return new UploadResult(retCode == 0, retCode, 0);
    }

    @Override
    public UploadResult requestSystemActive(UniqueId uniqueId) {
        return requestUploadActive(uniqueId, 101);
    }

    @Override
    public UploadResult requestCustomActive(UniqueId uniqueId) {
        return requestUploadActive(uniqueId, 1);
    }

    @Override
    public UploadResult requestCustomActiveNextDay(UniqueId uniqueId) {
        return requestUploadActive(uniqueId, 2);
    }

    @Override
    public boolean isVersionSupported(long newUserVersionCode) {
        // The threshold is 10300000; the -1 default for an unrecorded code always fails it.
        return newUserVersionCode >= 10_3000_00;
    }
}
