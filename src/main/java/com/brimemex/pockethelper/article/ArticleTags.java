/*
 * Maps a numeric index to a fixed recommendation tag and its display name, found by a linear scan
 * over the constants.
 */
package com.brimemex.pockethelper.article;

/**
 * 推荐Tags
 */
public enum ArticleTags {

    RAIDERS_TAG("游戏攻略", -1),
    TOP_TAG("App-头图", 1),
    RECOMMEND_TAG("App-推荐", 2),
    NOTIFY_TAG("App-公告", 3),
    IMPORTANT_TAG("重点推荐", 4),
    VEDIO_TAG("游戏视频", 5);

    private String name;
    private int index;

    ArticleTags(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Returns the name of the first constant with this index, or null when none has it; -1 matches
     * RAIDERS_TAG.
     */
    public static String getName(int index) {
        for (ArticleTags c : ArticleTags.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return null;
    }

    public static ArticleTags getTag(int index) {
        for (ArticleTags c : ArticleTags.values()) {
            if (c.getIndex() == index) {
                return c;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Names are mutable state on the shared constants, so a change is seen by every caller.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Changing an index changes what getName(int) and getTag find, for every caller.
     */
    public void setIndex(int index) {
        this.index = index;

    }
}
