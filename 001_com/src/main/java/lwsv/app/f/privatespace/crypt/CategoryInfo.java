/*
 * Holds one file category with a file count and a total size. It is filled either through the
 * three-argument constructor or through the no-argument constructor plus setters, and toString
 * renders all three fields for logging.
 */
package lwsv.app.f.privatespace.crypt;

import lwsv.app.f.filemanager.FileCategoryHelper;

public class CategoryInfo {
    private FileCategoryHelper.FileCategory category;
    private long count;
    private long size;

    /**
     * Leaves category null and count and size at zero until the setters are called.
     */
    public CategoryInfo() {
    }

    public CategoryInfo(FileCategoryHelper.FileCategory category, long count, long size) {
        this.category = category;
        this.count = count;
        this.size = size;
    }

    public FileCategoryHelper.FileCategory getCategory() {
        return category;
    }

    public long getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public void setCategory(FileCategoryHelper.FileCategory category) {
        this.category = category;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("category: ");
        builder.append(this.category);
        builder.append(", count: ");
        builder.append(this.count);
        builder.append(", size: ");
        builder.append(this.size);

        return builder.toString();
    }
}
