package com.brimeza.tupaco.utils;

/**
 * A category (parent 0) or a description under the category whose id is its parent.
 */

public class Category {
	private int id;
	private String name;
	private int icon;
	private int parent;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public int getParent() {
		return parent;
	}
}
