/*
 * Mutable triple of an integer id, a name and a ring value, with plain accessors and a toString
 * for logging.
 */
package com.quatalio.app.android.timelyInfo.domain;

public class SlotItem {

    private int id;
    private String name;
    private String ring;

    public SlotItem(int id, String name, String ring) {
        this.id = id;
        this.name = name;
        this.ring = ring;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRing() {
        return ring;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String toString(){
        // Fields are joined without separators, so id 3, name a and ring b print as
        // id:3name:aring:b.
        return "id:"+id+"name:"+name+"ring:"+ring;
    }
}
