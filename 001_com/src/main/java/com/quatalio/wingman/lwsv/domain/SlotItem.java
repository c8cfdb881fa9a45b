/*
 * Mutable holder pairing an integer id with a name and a ring string. The constructor sets all
 * three, the setters can change them, and toString concatenates them for logging.
 */
package com.quatalio.wingman.lwsv.domain;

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
		return "id:" + id + "name:" + name + "ring:" + ring;
	}
}
