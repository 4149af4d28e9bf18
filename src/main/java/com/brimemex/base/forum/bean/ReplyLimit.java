/*
 * Holds fixed lower and upper bounds for the length of post content.
 */
package com.brimemex.base.forum.bean;

/**
 * 发帖内容长度限制（GBK字节数）
 */
public class ReplyLimit {
    private int minpostsize = 4;
    private int maxpostsize = 10000;

    public int getMinpostsize() {
        return minpostsize;
    }

    public int getMaxpostsize() {
        return maxpostsize;
    }
}
