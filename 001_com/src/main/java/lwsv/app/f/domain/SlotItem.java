/*
 * Plain holder for an int id, a name and a ring string, set in the constructor and changeable
 * through setters; toString joins all three for logging.
 */
package lwsv.app.f.domain;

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

	public String toString() {
		return "id:" + id + "name:" + name + "ring:" + ring;
	}

}
