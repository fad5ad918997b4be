/*
 * Mutable holder for the first certification step. It carries the user's identity fields, three ID
 * photo values with a display URL for each, and an upload address. Setters store what they are
 * given with no validation, trimming or null checks, so empty or null strings pass through
 * unchanged.
 */
package com.welvidor.natives.ivp.common.bean.certification;

public class Step1RequestBean {
    private String realName;// 用户真实姓名
    private String idcardNum;// 用户身份证号
    private String qqNum;// 用户QQ号

    /**
     * Each photo is held in two places: here and in the matching ...ShowUrl field below. The class
     * keeps the two independent, so setting one never updates the other, and a caller must fill
     * both.
     */
    private String idPhotoFace;// 用户个人正面照
    private String idPhotoCon;// 用户个人反面照
    private String idPhotoHand;// 用户手持身份证照片

    private String idPhotoFaceShowUrl; // 用户个人正面照 显示URL
    private String idPhotoConShowUrl; // 用户个人反面照 显示URL
    private String idPhotoHandShowUrl; // 用户手持身份证照片 显示URL

    /**
     * Kept apart from the six photo fields; nothing in this class links the upload address to
     * them.
     */
    private String uploadUrl; // 图片上传地址

    /**
     * Accessors are not in field order: the three ShowUrl pairs come first, then realName and
     * uploadUrl. The order has no effect on behaviour.
     */
    public String getIdPhotoFaceShowUrl() {
        return idPhotoFaceShowUrl;
    }

    public void setIdPhotoFaceShowUrl(String idPhotoFaceShowUrl) {
        this.idPhotoFaceShowUrl = idPhotoFaceShowUrl;
    }

    public String getIdPhotoConShowUrl() {
        return idPhotoConShowUrl;
    }

    public void setIdPhotoConShowUrl(String idPhotoConShowUrl) {
        this.idPhotoConShowUrl = idPhotoConShowUrl;
    }

    public String getIdPhotoHandShowUrl() {
        return idPhotoHandShowUrl;
    }

    public void setIdPhotoHandShowUrl(String idPhotoHandShowUrl) {
        this.idPhotoHandShowUrl = idPhotoHandShowUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getIdcardNum() {
        return idcardNum;
    }

    public void setIdcardNum(String idcardNum) {
        this.idcardNum = idcardNum;
    }

    public String getQqNum() {
        return qqNum;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public String getIdPhotoFace() {
        return idPhotoFace;
    }

    public void setIdPhotoFace(String idPhotoFace) {
        this.idPhotoFace = idPhotoFace;
    }

    public String getIdPhotoCon() {
        return idPhotoCon;
    }

    public void setIdPhotoCon(String idPhotoCon) {
        this.idPhotoCon = idPhotoCon;
    }

    public String getIdPhotoHand() {
        return idPhotoHand;
    }

    public void setIdPhotoHand(String idPhotoHand) {
        this.idPhotoHand = idPhotoHand;
    }
}
