/*
 * Serializable value naming the type and category of a category start; toString labels it
 * CategoryStartVO, and only the type has a getter.
 */
package gn.com.android.cloudservice.vo;

import java.io.Serializable;

/**
 * 品类启动外部对象
 */
public class CategoryBeginOutSideVO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String type = null;
	private String categoryName = null;
	public String getType() {
		return type;
	}
	@Override
	public String toString() {
		return "CategoryStartVO [type=" + type + ", categoryName=" + categoryName + "]";
	}
	
}
