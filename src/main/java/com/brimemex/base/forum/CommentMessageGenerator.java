/*
 * Rewrites forum reply text so each [attach]id[/attach] tag becomes HTML for the matching
 * attachment: an img tag for images, or a link for other files. appendAttachToMessage walks the
 * comments of a successful post-detail result and passes each comment that has attachments to
 * getAddAttachMessage. That method finds attachments by id through getAttachmentPosition and
 * removes each matched one from the comment's attachment list. Whatever remains in the list
 * afterwards is appended below the text as links.
 */
package com.brimemex.base.forum;

import com.brimemex.base.forum.bean.Attachment;
import com.brimemex.base.forum.bean.CommentBean;
import com.brimemex.base.forum.bean.PostDetail;
import com.brimemex.base.network.Result;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentMessageGenerator {
    private static final String ATTACHMENT_FILE="<a href=\"%s\">%s</a>";
    private static final String ATTACHMENT_IMAGE="<img src=\"%s\" />";
    
    //将回帖中完整的图片链接放在[attach][/attach]的位置, 无法解析的图片放到具体回帖的后边
    public static void  appendAttachToMessage(Result<PostDetail> postDetailResult){
        // Only code 0 is processed; any other result leaves all messages untouched.
        if(postDetailResult.getCode()==0){
            List<CommentBean> c = postDetailResult.getResult().getCommentList();
            for (CommentBean commentBean : c) {
                if(commentBean.getAttachments()== null||commentBean.getAttachments().size() ==0){
                    continue;
                }
                String s=getAddAttachMessage(commentBean);
                commentBean.setMessage(s);
            }
        }
    }
    
    private  static String getAddAttachMessage(CommentBean commentBean){
        String message = commentBean.getMessage();
        String regex = "\\[attach\\]\\d+\\[/attach\\]";
        String regex2 = "\\d+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        
        Pattern pattern2 = Pattern.compile(regex2);
        List<Attachment> attList = commentBean.getAttachments();
        
        //将回帖中完整的图片链接放在[attach][/attach]的位置, 无法解析的图片放到具体回帖的后边
        if (message.contains("[attach]")) {
            // The matcher scans the original text while replacements go into message, so rewriting
            // does not disturb the scan.
            while(matcher.find()){
                String msg=matcher.group();
                Matcher idMatcher = pattern2.matcher(msg);
                if (idMatcher.find()) {
                    int key;
                    try {
                        key = Integer.parseInt(idMatcher.group());
                    } catch (NumberFormatException e) {
                        // An id too large for an int names no attachment, so its tag stays as text.
                        continue;
                    }
                    int position = getAttachmentPosition(attList,key);
                    if(position != -1 ){
                        // Math.abs makes both 1 and -1 count as images; any other value gives a
                        // file link.
                        if(Math.abs(attList.get(position).getIsImage())==1){
                            // String.replace swaps every copy of the same tag, so a repeated tag
                            // gets the same markup; the later match finds its attachment already
                            // removed and changes nothing.
                            message = message.replace(msg,String.format(ATTACHMENT_IMAGE,htmlEncode(attList.get(position).getUrl())));
                        }else{
                            message = message.replace(msg,String.format(ATTACHMENT_FILE,
                                    htmlEncode(attList.get(position).getUrl()),htmlEncode(attList.get(position).getName())));
                        }
                        attList.remove(position);
                    }
                }
            }
        }

        // Here attList holds only attachments no tag referenced; for example, two images with one
        // tag leave one to append.
        if (attList.size() > 0 ) {
            StringBuilder s= new StringBuilder();
            s.append(message);
            for(int i = 0 ; i < attList.size();i++){
                Attachment att=attList.get(i);
                String url = htmlEncode(att.getUrl());
                String name = htmlEncode(att.getName());
                if(Math.abs(att.getIsImage())==1){
                    s.append("<br />").append( "<a href=\"http://imageurl=").append(
                            url).append("\">[附件:").append(name).append("]</a><br />")
                            .append("<a href=\"http://imageurl=").append(
                                    url).append("\"><img src=\"").append(url).append("\" /></a>");
                }else{
                    s.append("<br />").append("<a href=\"").append(
                        url).append("\">[附件:").append(name).append("]</a><br />");
                }
            }
            message = s.toString();
        }
        
        return message;
    }
    
    private static String htmlEncode(String s){
        // Null passes through instead of reaching TextUtils.htmlEncode.
        return s == null ? null : TextUtils.htmlEncode(s);
    }
    
    /**
     * Linear scan returning the index of the first attachment with that id, or -1 if none matches.
     */
    private static int getAttachmentPosition(List<Attachment> attList,int targetId){
        int i = -1;
        for (i = 0; i < attList.size(); i++) {
            if (attList.get(i).getId() == targetId ) {
                return i;
            }
        }
        return -1;
    }
    
}
