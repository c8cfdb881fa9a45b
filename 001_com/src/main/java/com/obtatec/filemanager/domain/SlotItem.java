/*
 * Plain mutable record pairing a numeric id with a name and a ring string. toString labels the
 * three fields but puts no spaces between them, e.g. id:1name:aring:b.
 */
package com.obtatec.filemanager.domain;

public class SlotItem {
	private int id;
	private String name;
	private String ring;

	public SlotItem(int id, String name, String ring) {
		super();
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

	@Override
	public String toString() {
		return "id:" + id + "name:" + name + "ring:" +ring;
	}
}
