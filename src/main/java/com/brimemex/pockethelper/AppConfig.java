/*
 * Holds fixed app-wide constants.
 */
package com.brimemex.pockethelper;

public class AppConfig {
    /**
     * 英雄页的三个标签：介绍、飞升材料、阵容搭配
     */
    public static final String[] HERO_CONTENT_TITLE = {"英雄介绍", "飞升材料", "阵容搭配"};
}
