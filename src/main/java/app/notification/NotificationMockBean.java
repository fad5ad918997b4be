/*
 * Gson-mapped holder for a notification payload: plain fields with getters and setters, some bound
 * to JSON keys that differ from their field names, plus a toString that prints every field. The
 * room type keys are crossed: field roomType reads the JSON key "type" and field type reads
 * "roomType".
 */
package app.notification;

import com.google.gson.annotations.SerializedName;

public class NotificationMockBean {
    private String message;
    /**
     * Read from the JSON key "msgTitle".
     */
    @SerializedName("msgTitle") private String messageTitle;
    private String messageId;
    private String mediaUrl;
    private String imgUrl;
    private String nickName;
    private String uid;
    private String roomPeople;
    // Push payloads send the room as "roomid", as the Umeng extras do.
    @SerializedName(value = "roomId", alternate = {"roomid"}) private String roomId;

    /**
     * Returns the value Gson read from the key "type", not from "roomType".
     */
    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    private String url;
    /**
     * Bound to JSON "roomType", so getType() returns that key while getRoomType() returns "type".
     */
    @SerializedName("roomType") private String type;

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomPeople() {
        return roomPeople;
    }

    public void setRoomPeople(String roomPeople) {
        this.roomPeople = roomPeople;
    }

    /**
     * Gson also writes this field under "type" when serializing, so a round trip keeps the crossed
     * names.
     */
    @SerializedName("type")
    private String roomType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * No annotation, so Gson uses the key "title", which is separate from "msgTitle".
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Labels follow field names, except that roomId is printed as roomid; the roomType label shows
     * the JSON "type" value and the type label the JSON "roomType" value.
     */
    @Override public String toString() {
        return "NotificationMockBean{"
                + "message='"
                + message
                + '\''
                + ", messageTitle='"
                + messageTitle
                + '\''
                + ", messageId='"
                + messageId
                + '\''
                + ", mediaUrl='"
                + mediaUrl
                + '\''
                + ", imgUrl='"
                + imgUrl
                + '\''
                + ", nickName='"
                + nickName
                + '\''
                + ", uid='"
                + uid
                + '\''
                + ", roomPeople='"
                + roomPeople
                + '\''
                + ", roomid='"
                + roomId
                + '\''
                + ", roomType='"
                + roomType
                + '\''
                + ", url='"
                + url
                + '\''
                + ", type='"
                + type
                + '\''
                + ", title='"
                + title
                + '\''
                + '}';
    }
}
