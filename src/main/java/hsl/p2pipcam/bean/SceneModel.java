/*
 * Stores one scene's name, alias, number, type codes and flags as plain getters and setters, and
 * can be written out by Java serialization.
 */
package hsl.p2pipcam.bean;

import java.io.Serializable;

public class SceneModel implements Serializable {

	/**
	 * Kept at 1 so saved instances stay readable after compatible edits; changing it makes earlier
	 * serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Java serialization records fields by name, so renaming any of these, scene_type included,
	 * drops that value when older data is read back.
	 */
	private String name;
	private int bound;
	private String alias;
	private int scene_type;
	private int number;
	private int type;
	private int sit;
	private int tag;
	private int used;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBound() {
		return bound;
	}

	public void setBound(int bound) {
		this.bound = bound;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getScene_type() {
		return scene_type;
	}

	public void setScene_type(int scene_type) {
		this.scene_type = scene_type;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSit() {
		return sit;
	}

	public void setSit(int sit) {
		this.sit = sit;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}
}
