/*
 * Holds one page of a forum's post list as Gson reads it: pinned posts under toplist, ordinary
 * posts under postlist, the page count and the last_id value.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostList {

    /**
     * Both lists stay null when their JSON key is missing or when the two-list constructor is not
     * used, so callers must check for null before iterating.
     */
    @SerializedName("toplist")
    @Expose
    private List<PostBean> toplist = null;
    @SerializedName("postlist")
    @Expose
    private List<PostBean> postlist = null;

    /**
     * Stays 0 when total_page is absent.
     */
    @SerializedName("total_page")
    @Expose
    private int pageSum;

    @SerializedName("last_id")
    @Expose
    private String lastId;

    public PostList() {
    }

    public PostList(List<PostBean> toplist, List<PostBean> postlist) {
        this.toplist = toplist;
        this.postlist = postlist;
    }

    public List<PostBean> getToplist() {
        return toplist;
    }

    public void setToplist(List<PostBean> toplist) {
        this.toplist = toplist;
    }

    public List<PostBean> getPostlist() {
        return postlist;
    }

    public void setPostlist(List<PostBean> postlist) {
        this.postlist = postlist;
    }

    public int getPageSum() {
        return pageSum;
    }

    public void setPageSum(int pageSum) {
        this.pageSum = pageSum;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

}
