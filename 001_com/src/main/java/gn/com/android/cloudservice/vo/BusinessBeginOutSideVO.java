/*
 * Serializable value holding a business-start type, a version that starts at 1 and a list of
 * category names; only the type has a getter.
 */
package gn.com.android.cloudservice.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务启动外部对象
 */
public class BusinessBeginOutSideVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type = null;
    private int version = 1;
    private List<String> allCategoryNames = new ArrayList<>();

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Shows at most the first 10 names, so a list of 25 prints indexes 0 to 9, and a null list
        // prints null.
        return "BusinessBeginOutSideVO [type=" + type + ", version=" + version
                + ", allCategoryNames=" + (allCategoryNames != null
                ? allCategoryNames.subList(0, Math.min(allCategoryNames.size(), 10))
                : null)
                + "]";
    }
}
