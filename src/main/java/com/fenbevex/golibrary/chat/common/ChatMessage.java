/*
 * Holds a chat message together with the member and library details shown with it. The thread
 * adapter uses message, sender id and time; the member list uses member name, auto id, image,
 * gender, message and time.
 */
package com.fenbevex.golibrary.chat.common;

/**
 * One message of the "chat" collection (member complaints). The chat screens fill the thread
 * fields, MemberChatList the member fields of the latest message per member.
 */
public class ChatMessage {
    /**
     * Every field defaults to an empty string, so adapters can call equals or setText on the
     * getters without null checks, as long as no setter stores null.
     */
    private String memberAutoId = "", memberName = "", libraryName = "", libraryId = "", message = "",
            senderId = "", dateTime = "", gender = "", image = "";

    public String getMemberAutoId() { return memberAutoId; }
    public void setMemberAutoId(String memberAutoId) { this.memberAutoId = memberAutoId; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getLibraryName() { return libraryName; }
    public void setLibraryName(String libraryName) { this.libraryName = libraryName; }
    public String getLibraryId() { return libraryId; }
    public void setLibraryId(String libraryId) { this.libraryId = libraryId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
