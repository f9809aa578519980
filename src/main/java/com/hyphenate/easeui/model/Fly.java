/*
 * Plain mutable data holder. Each of its ten fields has a getter and a setter that read or assign
 * it directly, with no validation, copying or derived values, so a caller reads back exactly what
 * was set.
 */
package com.hyphenate.easeui.model;

public class Fly {
    /**
     * The fields are package-private, so other classes in this package can read or write them
     * directly and skip the accessors.
     */
    String avtor;

    public String getAvtor(){
        return avtor;
    }

    String nickname;

    public String getNickname(){
        return nickname;
    }

    String status;

    public String getStatus(){
        return status;
    }

    /**
     * createTime and status are kept as raw strings, and nothing here parses or checks their
     * format.
     */
    String createTime;

    public String getCreateTime(){
        return createTime;
    }

    String easemob;

    public String getEasemob(){
        return easemob;
    }

    String content;

    public String getContent(){
        return content;
    }

    String pushed;

    public String getPushed(){
        return pushed;
    }

    /**
     * The int fields start at 0 and the String fields start as null until set, so an unset id
     * cannot be told apart from an id of 0.
     */
    int userFriendId;

    public int getUserFriendId(){
        return userFriendId;
    }

    int userId;

    public int getUserId(){
        return userId;
    }
    int id;

    public int getId(){
        return id;
    }

    public void setAvtor(String avtor){
        this.avtor=avtor;
    }

    public void setNickname(String nickname){
        this.nickname=nickname;
    }

    public void setStatus(String status){
        this.status=status;
    }

    public void setCreateTime(String createTime){
        this.createTime=createTime;
    }

    public void setEasemob(String easemob){
        this.easemob=easemob;
    }

    public void setContent(String content){
        this.content=content;
    }

    public void setPushed(String pushed){
        this.pushed=pushed;
    }

    public void setUserFriendId(int userFriendId){
        this.userFriendId=userFriendId;
    }

    public void setUserId(int userId){
        this.userId=userId;
    }

    public void setId(int id){
        this.id=id;
    }

}
