/*
 * Immutable game tile with an id, name and picture, all set in the constructor and only read
 * afterwards.
 */
package com.brimemex.pockethelper.ui.slide;

/**
 * 游戏item
 */
public class GameGridItemBean {

	private String id;
	private String name;
	private String pic;

	public GameGridItemBean(String id, String name, String pic) {
		this.id = id;
		this.name = name;
		this.pic = pic;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}
}
