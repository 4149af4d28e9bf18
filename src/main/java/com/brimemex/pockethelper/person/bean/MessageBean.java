/*
 * One message, used both as the Gson target for server JSON and as an ORMLite row of the message
 * table. msg_id is the primary key, so an existing id refers to the same row. show_more has no
 * @DatabaseField, so it is neither stored nor restored.
 */
package com.brimemex.pockethelper.person.bean;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条消息，服务器json与本地表共用；show_more只是界面展开状态，不入库
 */
@DatabaseTable(tableName = "message")
public class MessageBean {
    /**
     * Primary key; ORMLite relies on it for lookups and updates by id.
     */
    @Expose
    @DatabaseField(id = true)
    private String msg_id;
    /** 0 系统消息，1 官方新闻，2 回复新闻，3 论坛 */
    @Expose
    @DatabaseField
    private int type;
    @Expose
    @DatabaseField
    private String pic_url;
    @Expose
    @DatabaseField
    private String user_id;
    @Expose
    @DatabaseField
    private String user_nickname;
    @Expose
    @DatabaseField
    private String news_id;
    @Expose
    @DatabaseField
    private String news_title;
    @Expose
    @DatabaseField
    private String news_url;
    @Expose
    @DatabaseField
    private long comment_count;
    /** 秒 */
    @Expose
    @DatabaseField
    private long time;
    @Expose
    @DatabaseField
    private String content;
    /**
     * UI expansion flag; it is false on every newly parsed or loaded object.
     */
    private boolean show_more;

    public String getMsg_id() {
        return msg_id;
    }

    public int getType() {
        return type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_url() {
        return news_url;
    }

    public long getComment_count() {
        return comment_count;
    }

    /**
     * Seconds, as the field note says.
     */
    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public boolean isShow_more() {
        return show_more;
    }

    public void setShow_more(boolean show_more) {
        this.show_more = show_more;
    }
}
