/*
 * Serializable value recording a business completion, with its type, per-category completion
 * entries and a failure reason; only the type has a getter.
 */
package gn.com.android.cloudservice.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务完成的外部对象
 */
public class BusinessCompleteOutSideVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type = null;
    /** 品类完成列表 */
    private List<Object> categoryCompleteInfos = new ArrayList<>();
    private String failedReason = null;

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // The printed label reads BusinessCompleteVO rather than the class name; at most 10
        // completion entries are shown, and a null list prints null.
        return "BusinessCompleteVO [type=" + type + ", categoryCompleteInfos="
                + (categoryCompleteInfos != null
                ? categoryCompleteInfos.subList(0, Math.min(categoryCompleteInfos.size(), 10))
                : null)
                + ", failedReason=" + failedReason + "]";
    }
}
