package com.obtatec.filemanager.apk.net.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One screenshot of a recommended app: the address of its picture. */
public class AppPicEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("PIC")
    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
