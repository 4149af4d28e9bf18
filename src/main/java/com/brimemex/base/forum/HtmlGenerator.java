/*
 * Builds the HTML strings shown in the forum web view. getFirstPageHtml loads an HTML template
 * from the app assets. It fills the template's bracketed placeholders with the post header from
 * getForumHeadHtml, a next-page flag and a caller-built block of comment markup, which callers can
 * assemble from getCommentHtml or getReplyHtml. The fragments share the two format templates
 * below. Name fields are HTML-escaped through htmlEncode and times come from getDateString, while
 * message bodies go in unescaped. getBigImageHtml stands apart and wraps one image URL in a page
 * that centers it.
 */
package com.brimemex.base.forum;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brimemex.base.forum.bean.CommentBean;
import com.brimemex.base.forum.bean.PostBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class HtmlGenerator {
    private static final String POSTHEADTEMP = "<h1 class='mainTit'>%s</h1>"
            + "<div class='head'><div class='floor'>楼主</div><span class='avt'><span style='background-image:url(%s)'></span></span><h2><span>%s</span><em>%s</em></h2></div>"
            + "<div class='ar_main'><p>%s</p>"
            + "<div class='bottomBar'><a class='zan' href='http://likePid=%s' id='likePid_%s'>%s</a><span class='fl'>%s</span></div></div>";

    /**
     * Shared template for a comment floor and, with the floor character removed, for a reply.
     * Slots in order are number, avatar, author, group title, message, pid twice, like count, an
     * integer %d index for the reply link, and date.
     */
    private static final String COMMENTTEMP = "<header class='head'>"
            + "<div class='floor'>%s楼</div><span class='avt'><span style='background-image:url(%s)'></span></span>"
            + "<h2><span>%s</span><em>%s</em></a></h2>"
            + "</header>"
            + "<div class='ar_rep'>"
            + "<p>%s</p>"
            + "<div class='bottomBar'><a class='zan' href='http://likePid=%s' id='likePid_%s'>%s</a><a class='q' href='http://replyIndex=%d'></a><span class='fl'>%s</span></div>"
            + "</div>";

    /**
     * Inline regex flag put in front of a pattern so it matches regardless of letter case.
     */
    private final static String ignoreCaseTag = "(?i)";

    public static String getFirstPageHtml(Context context, PostBean post, CommentBean headComment, String commentHtml, String lastId) {
        String strPostHead = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("forum/forumWebView.html");

            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);

            // If the asset cannot be opened or read, strPostHead stays empty and the method
            // returns an empty string.
            strPostHead = EncodingUtils.getString(buffer, "UTF-8");
            strPostHead = strPostHead.replace("[WMDiscuzHead]", getForumHeadHtml(post, headComment));

            // hasNextPage is written into the page as the text true or false: false when lastId is
            // null or empty, true otherwise.
            if (TextUtils.isEmpty(lastId)) {
                strPostHead = strPostHead.replace("[hasNextPage]", Boolean.toString(false));
            } else {
                strPostHead = strPostHead.replace("[hasNextPage]", Boolean.toString(true));
            }

            strPostHead = strPostHead.replace("[WMDiscuzThreadJSPath]", "");

            strPostHead = strPostHead.replace("[WMDiscuzThreadContext]", commentHtml);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            strPostHead = strPostHead.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strPostHead;
    }

    private static String getForumHeadHtml(PostBean post, CommentBean headComment) {
        Log.e("htmlgenerhead",""+headComment.getDateline());
        String forumHtml = String
                .format(POSTHEADTEMP, htmlEncode(post.getTitle()), htmlEncode(headComment.getAvatar()), htmlEncode(headComment.getAuthor()), htmlEncode(headComment.getGrouptitle()),headComment.getMessage(), headComment.getPid(), headComment.getPid(), headComment.getLikeNum(),
                getDateString(headComment.getDateline() * 1000L)).replaceAll(ignoreCaseTag + "\\[video\\](http[^\\[|\\]]+)\\[/video\\]", "");
        Log.e("htmlgenerhead",forumHtml);
        return forumHtml;
    }

    /**
     * index fills only the %d slot of the reply link; the floor label comes from
     * comment.getNumber().
     */
    public static String getCommentHtml(int index, CommentBean comment) {
        Log.e("htmlgenercomment",""+comment.getDateline());
        return String.format(COMMENTTEMP,comment.getNumber(), htmlEncode(comment.getAvatar()), htmlEncode(comment.getAuthor()),
                htmlEncode(comment.getGrouptitle()), comment.getMessage(),
                comment.getPid(), comment.getPid(),comment.getLikeNum(), index,
                getDateString(comment.getDateline() * 1000L));
    }

    public static String getReplyHtml(CommentBean comment, int replyIndex) {
        // Dropping the floor character leaves the bare number in the first slot; the argument
        // order is the same as in getCommentHtml.
        String replyTemp = COMMENTTEMP.replace("楼", "");
        replyTemp = String.format(replyTemp,
                comment.getNumber(), htmlEncode(comment.getAvatar()), htmlEncode(comment.getAuthor()),
                htmlEncode(comment.getGrouptitle()), comment.getMessage(),
                comment.getPid(), comment.getPid(),comment.getLikeNum(), replyIndex,
                getDateString(comment.getDateline() * 1000L));
        Log.e("htmlgenerreply",""+comment.getDateline());
        return replyTemp;
    }

    public static String getBigImageHtml(String imgurl) {
        StringBuilder htmlTemplate = new StringBuilder(100);
        htmlTemplate.append("<html>");
        htmlTemplate.append("<head>");
        htmlTemplate.append("<style type=\"text/css\">");
        htmlTemplate.append("html,body{padding:0;margin:0;width:100%;height:100%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
        htmlTemplate.append(".center {width: 90%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
        htmlTemplate.append("</style>");
        htmlTemplate.append("</head>");

        htmlTemplate.append("<body>");
        // The URL is HTML-escaped before it goes into the single-quoted src attribute.
        htmlTemplate.append("<img class=\"center\" src='" + htmlEncode(imgurl) + "'/>");
        htmlTemplate.append("</body>");
        htmlTemplate.append("</html>");

        return htmlTemplate.toString();
    }

    /**
     * 获取指定格式的日期字符串
     */
    private static String getDateString(long milliseconds) {
        // Callers pass dateline times 1000, treating dateline as seconds. The pattern uses the
        // device's default time zone, so a dateline of 0 prints as 1970-01-01 00:00 only on a UTC
        // device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(milliseconds));
    }

    private static String htmlEncode(String text) {
        // Null stays null, and String.format then prints it as the text null.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
