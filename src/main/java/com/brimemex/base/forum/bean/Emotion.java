/*
 * Pairs an emoticon's text code with the name of its image, and Gson fills both from the keys code
 * and imageName.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;

/**
 * 表情：文字代码（如":gutian_1:"）与图片名
 */
public class Emotion {
    @Expose
    private String code;

    @Expose
    private String imageName;

    public String getCode() {
        return code;
    }

    public String getImageName() {
        return imageName;
    }
}
