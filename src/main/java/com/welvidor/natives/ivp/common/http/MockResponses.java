/*
 * Supplies canned JSON bodies that stand in for server replies, so client code that parses
 * responses can run without a live backend. Two kinds of builder sit side by side. The
 * certification, empty and festival-notification methods create bean objects and serialize them
 * with a fresh Gson instance. The remaining methods return fixed JSON text written out by hand.
 * The Gson-built certification and empty replies first pass their payload through
 * ResponseInfo.get, so their outer envelope is decided by that class rather than by text here. The
 * one piece of shared state is a public counter that the festival-notification builder advances on
 * each call, while the hand-written methods return identical text every time they are called.
 */
package com.welvidor.natives.ivp.common.http;

import app.notification.NotificationMockBean;
import com.google.gson.Gson;
import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.bean.certification.CertificationStateResponse;

/**
 * Every member is static, so callers reach the builders through the class name and never need an
 * instance. The hand-written replies are not uniform. The "code" field is a number in some bodies
 * and a quoted string in others, and most bodies nest their payload under "data" while the login
 * body keeps its fields at the top level. Any parser fed from here must therefore accept both
 * forms of each.
 */
public class MockResponses {

    /**
     * Shared, mutable sequence for notification message ids. It starts at 100, and
     * getAnnualFestivalRankJson post-increments it, so the first call yields id "100", the second
     * "101", and so on. Because the field is public and not final, any other class may read or
     * reset it, and a reset makes later ids repeat earlier ones. Being an int, after 2147483647
     * the next increment wraps to -2147483648, which would produce a negative id string.
     */
    public static int requestCounter = 100;

    /**
     * Builds the certification-state reply for the no-recharge failure case: audit status 2, with
     * a message stating that certification failed because no recharge was made. The sibling
     * builders use statuses 0, 1 and -1 with an empty message, so this is the one certification
     * case in the set that carries explanatory text.
     */
    public static String getNoRechargeCertificationJson() {
        // A new Gson instance per call keeps the method free of shared serializer state. Default
        // settings apply, so any null field of the serialized object is left out of the output
        // rather than written as null.
        Gson gson = new Gson();
        // The response object is created fresh on each call, so a setter change here affects this
        // reply alone and nothing leaks into the other certification builders.
        CertificationStateResponse response = new CertificationStateResponse();
        response.setMessage("认证失败：没有充值");
        // The audit status is what tells the four certification builders apart. A client branch
        // that switches on it needs 2 from here, and 0, 1 and -1 from the other three.
        response.setAuditStatus(2);
        // The response is handed to ResponseInfo.get, and the object that call returns, not the
        // response itself, is what Gson serializes. The outer JSON layout around the certification
        // fields is therefore set by ResponseInfo, and changing it there changes all four
        // certification replies and the empty reply at once.
        return gson.toJson(ResponseInfo.get(response));
    }

    /**
     * Certification reply with audit status 0 and an empty message; the method name labels it the
     * uncertified state. It differs from the certified and rejected builders only in the status
     * value passed.
     */
    public static String getUncertifiedStateJson() {
        Gson gson = new Gson();
        CertificationStateResponse response = new CertificationStateResponse();
        response.setMessage("");
        // Status 0 is the neutral starting value among the four: neither the positive values 1 and
        // 2 nor the negative -1 used elsewhere.
        response.setAuditStatus(0);
        return gson.toJson(ResponseInfo.get(response));
    }

    /**
     * Certified case: audit status 1 and an empty message. It differs from the uncertified builder
     * in that single field. The four certification builders repeat the same steps with different
     * arguments, so an envelope change goes into ResponseInfo.get, which they all share.
     */
    public static String getCertifiedStateJson() {
        Gson gson = new Gson();
        CertificationStateResponse response = new CertificationStateResponse();
        response.setMessage("");
        // Status 1 is the value a client is expected to read as certified, according to the method
        // name.
        response.setAuditStatus(1);
        return gson.toJson(ResponseInfo.get(response));
    }

    /**
     * Rejected case: audit status -1 and an empty message. It is the only negative status among
     * the certification builders, which lets a client branch that handles values below zero be
     * exercised.
     */
    public static String getRejectedStateJson() {
        Gson gson = new Gson();
        CertificationStateResponse response = new CertificationStateResponse();
        response.setMessage("");
        // A negative status must survive the round trip through Gson and back. Gson writes it as
        // the plain JSON number -1, so the model field on the reading side must be a signed type.
        response.setAuditStatus(-1);
        return gson.toJson(ResponseInfo.get(response));
    }

    /**
     * Produces the ResponseInfo envelope around an empty-string payload instead of a bean. It
     * exercises client handling of a reply whose payload slot holds a string rather than an
     * object.
     */
    public static String getEmptyResponseJson() {
        Gson gson = new Gson();
        // The payload passed in is a String, and Gson writes a String value as a JSON string.
        // Whatever field ResponseInfo uses for the payload therefore appears as a quoted value,
        // not as a nested object, and a reader expecting an object there will see a type mismatch.
        return gson.toJson(ResponseInfo.get(""));
    }

    /**
     * Builds one notification bean and serializes it directly, without the ResponseInfo wrapper
     * the certification builders use, so the result is the bare notification object. It is the
     * only method that changes state: each call consumes the next value of requestCounter as its
     * message id, so two calls never share an id unless the counter is reset or wraps.
     */
    public static String getAnnualFestivalRankJson() {
        Gson gson = new Gson();

        // The bean is created per call, so fields set here do not carry over to later
        // notifications.
        NotificationMockBean mockBean = new NotificationMockBean();
        // The counter is read and incremented in one expression, so this call uses the current
        // value and leaves the next one for the following call. For example, with the counter at
        // 100 the id becomes "100" and the counter becomes 101. String.valueOf makes the id a JSON
        // string rather than a number.
        mockBean.setMessageId(String.valueOf(requestCounter++));
        // The message and title are fixed festival texts, so every generated notification differs
        // from the previous one only in its message id.
        mockBean.setMessage("年度盛典火热进行中，主播都豁出去");
        mockBean.setMessageTitle("星悦年度盛典");
        // The room type is the text "activity". In the emcee list replies roomType is the number
        // 1, so the two consumers of this field see different JSON types.
        mockBean.setRoomType("activity");
        // A fixed activity page address with a query flag set to 1 is attached as the link the
        // notification carries.
        mockBean.setUrl("http://wx.activity.example/activity/annualFestivalRank2017?flag=1");

        // Any bean field not set above keeps its default. Null object fields are dropped by Gson's
        // default settings, so the JSON holds the five set fields plus whatever non-null defaults
        // the bean itself has.
        return gson.toJson(mockBean);
    }

    /**
     * Returns a fixed user-profile reply with code 200 and the profile nested under "data". Some
     * figures are internally consistent: virtualCurrency 9974850735 equals amountA 0 plus amountB
     * 9974850735. That value exceeds the Java int maximum of 2147483647, so a model class reading
     * virtualCurrency or amountB needs a long to hold it.
     */
    public static String getMockUserInfoJson() {
        // Level progress can be derived from the pairs. levelamount 1370200 against
        // nextlevelamount 1600000 leaves 229800, and levelscore 5343740 against nextlevelscore
        // 6129400 leaves 785660. badgeIds is one comma-separated string holding three ids, not an
        // array. photoList and car are empty arrays, and familyRoleInfo carries null familyName
        // and familyBadgeWord, so nested objects with null strings go through the parser too.
        return "{\"code\":200,\"responsestamp\":\"20161222172227526862\",\"data\":{\"nickname\":\"客户端模拟用户\",\"level\":13,\"richLevel\":12,\"avatarUrl\":\"http://static.liveapp.example/ivp//avatar/avatar/2016/11/15/1479191916797_final.jpg\",\"location\":421200,\"followingNum\":7,\"followedNum\":5,\"virtualCurrency\":9974850735,\"isAuthentication\":0,\"authenticationReason\":\"\",\"levelamount\":1370200,\"nextlevelamount\":1600000,\"levelscore\":5343740,\"nextlevelscore\":6129400,\"amountA\":0,\"amountB\":9974850735,\"gender\":2,\"uploadUrl\":\"http://mobileapi.liveapp.example/uploadservlet\",\"vip\":\"0\",\"pnotice\":\"\",\"score\":0,\"massInfo\":{\"massId\":0,\"massName\":\"\",\"logoUrl\":\"\",\"massIntroduce\":\"\"},\"photoList\":[],\"car\":[],\"goodnum\":0,\"badgeIds\":\"130,12126,11001\",\"charmLevel\":5,\"currCharmValue\":5,\"nextCharmValue\":0,\"vipChargeAmt\":0,\"currVipChargeAmt\":0,\"nextVipChargeAmt\":10000,\"familyRoleInfo\":{\"gustFamilyIds\":[],\"userBadgeType\":0,\"familyId\":0,\"hasFamily\":0,\"familyName\":null,\"isEmcee\":1,\"familyBadgeWord\":null,\"isFamilyGuest\":0},\"mobileNo\":\"\"}}";
    }

    /**
     * Login reply with a flat layout: uid, session, token and profile fields sit directly at the
     * top level with no "data" object, unlike the user-info reply. The uid 105444 recurs in the
     * open-page address query, and as the first segment of mRoomId. mRoomId in turn is identical
     * to the last path segment of mediaUpUrl, so the room id and the upload stream path stay
     * matched.
     */
    public static String getLoginResponseJson() {
        // The pieces are literals joined with +, which makes the whole a constant expression and
        // so one interned string returned on every call. It ends with a newline after the closing
        // brace, which JSON parsers skip as whitespace. The credential fields hold fixed strings,
        // and virtualCurrency 44479636 here fits in an int, unlike the user-info figure.
        return "{\"code\":200,\"responsestamp\":\"20161222193931986720\",\"uid\":105444,\"nickName\":\"push\","
                + "\"sessionId\":\"YOUR_SESSION_ID\",\"avatarUrl\":\"http://static.liveapp.example/ivp//images/useravatar/001.jpg\","
                + "\"richLevel\":4,\"isAuthenticated\":0,\"level\":0,\"virtualCurrency\":44479636,\"liveHostNum\":0,\"followerUser\":4,\"type\":2,"
                + "\"myUrl\":\"http://mobileapi.liveapp.example/app/open/open.do?ACID=1003&UID=105444\",\"vip\":0,\"loginEggTimes\":0,\"firstChargeTimes\":50,"
                + "\"guajiTimes\":10,\"goodnum\":0,\"hasRecharged\":0,\"charmLevel\":0,\"isNewer\":0,\"is2WeekUser\":0,\"uploadUrl\":\"http://mobileapi.liveapp.example/uploadservlet\","
                + "\"token\":\"YOUR_TOKEN\",\"easemobKey\":\"YOUR_EASEMOB_APP_KEY\",\"mobileNo\":\"13000000000\",\"wxToken\":\"YOUR_WX_TOKEN\","
                + "\"mediaUpUrl\":\"rtmp://mum.media.example/ivp/105444-9-6fc67f6f78b933cb85b2fefc0e1f0ebb\",\"mRoomId\":\"105444-9-6fc67f6f78b933cb85b2fefc0e1f0ebb\"}\n";
    }

    /**
     * Returns twelve emcee entries under data.emceeList, with an empty top-level message and code
     * 200 placed after "data". All twelve share uid 105004 and one roomId, so code keyed on uid or
     * room id sees twelve duplicates. They differ in nickname, image and roomPeople, which cycles
     * through values such as 2345, 12, 1234 and 232. Entry 11 is the only one with authentication
     * 1. isLive is 0 and startTime is null on every entry.
     */
    public static String getEmceeListJson() {
        // The text keeps line breaks and indentation like pretty-printed JSON. Parsers ignore that
        // whitespace, so the shallower indent before some entries has no effect. city joins two
        // place names with "||", so a consumer splitting on "||" gets two parts, and tag and
        // mediaUrl are empty strings throughout.
        return "{\n" +
                "    \"message\": \"\",\n" +
                "    \"responsestamp\": \"20161228172657452921\",\n" +
                "    \"data\": {\n" +
                "        \"emceeList\": [\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"nickName\": \"美女主播1\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播1开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"nickName\": \"美女主播2\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播2开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"nickName\": \"美女主播3\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 12,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播3开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f14fbwrfptj20zk0npgtu.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f14fbwrfptj20zk0npgtu.jpg\",\n" +
                "                \"nickName\": \"美女主播4\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 1234,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播4开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"nickName\": \"美女主播5\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 232,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播5开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"nickName\": \"美女主播6\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播6开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"nickName\": \"美女主播7\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播7开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"nickName\": \"美女主播8\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 12,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播8开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"nickName\": \"美女主播9\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 1234,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播9开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"nickName\": \"美女主播10\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 232,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播10开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 1,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww2.sinaimg.cn/large/7a8aed7bgw1exmhnx76z9j20go0dcabp.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww2.sinaimg.cn/large/7a8aed7bgw1exmhnx76z9j20go0dcabp.jpg\",\n" +
                "                \"nickName\": \"美女主播11\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 22,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播11开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww1.sinaimg.cn/large/7a8aed7bgw1etkpwkaxqej20gy0pfta8.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww1.sinaimg.cn/large/7a8aed7bgw1etkpwkaxqej20gy0pfta8.jpg\",\n" +
                "                \"nickName\": \"美女主播12\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 1234,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播12开播\",\n" +
                "                \"uid\": 105004\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Carries the same twelve emcee entries as getEmceeListJson with two differences. First, the
     * first and last nicknames carry long runs of digits, which shows how a view handles overlong
     * names. Second, a "banner" array sits beside emceeList inside "data". The top-level fields
     * and code 200 are otherwise the same.
     */
    public static String getEmceeListWithBannerJson() {
        // The banner holds four items. The first three are type 1: each has an advertisement
        // object with id 0 and names test1 to test3, and emcee is null. The fourth is type 2:
        // advertisement is null and emcee is a full object shaped like the list entries, with uid
        // 10024 and roomPeople 505. The type value thus decides which of the two sibling fields is
        // filled, so a consumer checks type before using either.
        return "{\n" +
                "    \"message\": \"\",\n" +
                "    \"responsestamp\": \"20161228172657452921\",\n" +
                "    \"data\": {\n" +
                "        \"emceeList\": [\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"nickName\": \"美女主播111111111111111111\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播1开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"nickName\": \"美女主播2\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播2开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"nickName\": \"美女主播3\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 12,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播3开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f14fbwrfptj20zk0npgtu.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f14fbwrfptj20zk0npgtu.jpg\",\n" +
                "                \"nickName\": \"美女主播4\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 1234,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播4开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"nickName\": \"美女主播5\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 232,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播5开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww2.sinaimg.cn/large/610dc034gw1farbzjliclj20u00u076w.jpg\",\n" +
                "                \"nickName\": \"美女主播6\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播6开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/610dc034jw1faoucp1idej20u011h0va.jpg\",\n" +
                "                \"nickName\": \"美女主播7\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 2345,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播7开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                "            {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"nickName\": \"美女主播8\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 12,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播8开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww3.sinaimg.cn/large/7a8aed7bgw1ewy3cst6rzj20lx0v4wj5.jpg\",\n" +
                "                \"nickName\": \"美女主播9\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 1234,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播9开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww4.sinaimg.cn/large/7a8aed7bjw1f0f9fkzu78j20f00qo0xl.jpg\",\n" +
                "                \"nickName\": \"美女主播10\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 232,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播10开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 1,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww2.sinaimg.cn/large/7a8aed7bgw1exmhnx76z9j20go0dcabp.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww2.sinaimg.cn/large/7a8aed7bgw1exmhnx76z9j20go0dcabp.jpg\",\n" +
                "                \"nickName\": \"美女主播11\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 22,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播11开播\",\n" +
                "                \"uid\": 105004\n" +
                "            },\n" +
                " {\n" +
                "                \"authentication\": 0,\n" +
                "                \"city\": \"北京市||门头沟区\",\n" +
                "                \"imgUrl\": \"http://ww1.sinaimg.cn/large/7a8aed7bgw1etkpwkaxqej20gy0pfta8.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 36,\n" +
                "                \"mediaUrl\": \"\",\n" +
                "                \"mobileLiveAvatar\": \"http://ww1.sinaimg.cn/large/7a8aed7bgw1etkpwkaxqej20gy0pfta8.jpg\",\n" +
                "                \"nickName\": \"美女主播111111111112\",\n" +
                "                \"roomId\": \"105004-1-e29f045ab99d68472c31413b8a4efc27\",\n" +
                "                \"roomPeople\": 1234,\n" +
                "                \"roomType\": 1,\n" +
                "                \"startTime\": null,\n" +
                "                \"tag\": \"\",\n" +
                "                \"title\": \"美女主播12开播\",\n" +
                "                \"uid\": 105004\n" +
                "            }\n" +
                "        ],\n" +
                "        \"banner\": [\n" +
                "            {\n" +
                "                \"advertisement\": {\n" +
                "                    \"icon\": \"\",\n" +
                "                    \"id\": 0,\n" +
                "                    \"imgUrl\": \"http://ww1.sinaimg.cn/large/7a8aed7bgw1ettzpowndgj216g0s4dkg.jpg\",\n" +
                "                    \"isShowInRoom\": 0,\n" +
                "                    \"name\": \"test1\",\n" +
                "                    \"tips\": \"test1\",\n" +
                "                    \"url\": \"http://console.liveapp.example:8001/main/appManager/mobileBanner?moduleid=152\"\n" +
                "                },\n" +
                "                \"businessImgUrl\": \"\",\n" +
                "                \"emcee\": null,\n" +
                "                \"type\": 1\n" +
                "            },\n" +
                "            {\n" +
                "                \"advertisement\": {\n" +
                "                    \"icon\": \"\",\n" +
                "                    \"id\": 0,\n" +
                "                    \"imgUrl\": \"http://ww1.sinaimg.cn/large/7a8aed7bjw1exe9ssy2gsj20qo0hndjr.jpg\",\n" +
                "                    \"isShowInRoom\": 0,\n" +
                "                    \"name\": \"test2\",\n" +
                "                    \"tips\": \"test2\",\n" +
                "                    \"url\": \"http://console.liveapp.example:8001/main/appManager/mobileBanner?moduleid=152\"\n" +
                "                },\n" +
                "                \"businessImgUrl\": \"\",\n" +
                "                \"emcee\": null,\n" +
                "                \"type\": 1\n" +
                "            },\n" +
                "            {\n" +
                "                \"advertisement\": {\n" +
                "                    \"icon\": \"\",\n" +
                "                    \"id\": 0,\n" +
                "                    \"imgUrl\": \"http://ww1.sinaimg.cn/large/7a8aed7bgw1ettzpowndgj216g0s4dkg.jpg\",\n" +
                "                    \"isShowInRoom\": 0,\n" +
                "                    \"name\": \"test3\",\n" +
                "                    \"tips\": \"test3\",\n" +
                "                    \"url\": \"http://console.liveapp.example:8001/main/appManager/mobileBanner?moduleid=152\"\n" +
                "                },\n" +
                "                \"businessImgUrl\": \"\",\n" +
                "                \"emcee\": null,\n" +
                "                \"type\": 1\n" +
                "            },\n" +
                "            {\n" +
                "                \"advertisement\": null,\n" +
                "                \"businessImgUrl\": \"\",\n" +
                "                \"emcee\": {\n" +
                "                    \"authentication\": 1,\n" +
                "                    \"city\": \"\",\n" +
                "                    \"imgUrl\": \"http://ww4.sinaimg.cn/large/7a8aed7bgw1eswx1z5iu6j20hs0qo428.jpg\",\n" +
                "                    \"isLive\": 0,\n" +
                "                    \"level\": 18,\n" +
                "                    \"mediaUrl\": \"\",\n" +
                "                    \"mobileLiveAvatar\": \"\",\n" +
                "                    \"nickName\": \"新年快乐\",\n" +
                "                    \"roomId\": \"10024-1-c96601649a5a8ba0d132f15f7c9230c5\",\n" +
                "                    \"roomPeople\": 505,\n" +
                "                    \"roomType\": 1,\n" +
                "                    \"startTime\": null,\n" +
                "                    \"tag\": \"\",\n" +
                "                    \"title\": \"\",\n" +
                "                    \"uid\": 10024\n" +
                "                },\n" +
                "                \"type\": 2\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Display-status reply with code 500. data.isDisplay is an array of four single-key objects
     * keyed "2", "1", "3" and "4", in that order, each mapped to the string "1". isOpen is the
     * string "0". Keys and values are strings, so a consumer parses or compares them as text.
     * Array position does not match key value, so entries are located by key, not by index.
     */
    public static String getDisplayStatusJson() {
        // Compared with getDisplayStatusSingleJson, this reply has code 500 against 200 and four
        // entries rather than one. The two together cover a non-200 code and a multi-entry list
        // with the same field shapes.
        return "{\n" +
                "    \"code\": 500,\n" +
                "    \"responsestamp\": \"20170104174957323836\",\n" +
                "    \"data\": {\n" +
                "        \"isDisplay\": [\n" +
                "            {\n" +
                "                \"2\": \"1\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"1\": \"1\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"3\": \"1\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"4\": \"1\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"isOpen\": \"0\"\n" +
                "    }\n" +
                "}";
    }

    /**
     * Summon result. data carries its own message, result 1, num 90 and giftSn 1947, beside an
     * empty top-level message. The count inside the message text, 90, matches num. giftSn is a
     * JSON number here but a quoted string in the gift rank list, so the two consumers cannot
     * share one field type without a lenient parse.
     */
    public static String getSpiritSummonResultJson() {
        // Several lines end with a comma followed by a space before the newline. That is still
        // valid JSON, since whitespace between tokens is ignored.
        return "{\n" +
                "    \"message\": \"\", \n" +
                "    \"responsestamp\": \"20170629170838364002\", \n" +
                "    \"data\": {\n" +
                "        \"message\": \"本次精灵召唤共获得：90个月精灵\", \n" +
                "        \"result\": 1, \n" +
                "        \"num\": 90, \n" +
                "        \"giftSn\": 1947\n" +
                "    }, \n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Skill list with skillGiftOneNum 0 and five skills, skillType 1 through 5 in order. The first
     * three entries carry the next-level fields nextLevelAchievementLevel, nextLevelMoney,
     * nextLevelProp and nextLevelDesc. Entries 4 and 5 omit them, so a model must allow those
     * fields to be absent; Gson leaves missing fields at their Java defaults.
     */
    public static String getSkillListJson() {
        // status is 0 for types 1 and 4 and 1 for types 2, 3 and 5. nextTime is 10 only on type 3,
        // whose description speaks of a once-per-24-hours use, and 0 elsewhere. nextLevelMoney and
        // nextLevelProp are 0 and 0 on type 1 but 8000 and 1 on types 2 and 3. level is 0 on all
        // five.
        return "{\n" +
                "    \"message\": \"\",\n" +
                "    \"responsestamp\": \"20170630160050523181\",\n" +
                "    \"data\": {\n" +
                "        \"skillGiftOneNum\": 0,\n" +
                "        \"list\": [\n" +
                "            {\n" +
                "                \"nextLevelAchievementLevel\": 0,\n" +
                "                \"desc\": \"当镖车血量低于20%时，有概率直接秒杀\",\n" +
                "                \"level\": 0,\n" +
                "                \"status\": 0,\n" +
                "                \"nextTime\": 0,\n" +
                "                \"name\": \"无双斧\",\n" +
                "                \"skillType\": 1,\n" +
                "                \"nextLevelMoney\": 0,\n" +
                "                \"nextLevelProp\": 0,\n" +
                "                \"nextLevelDesc\": \"当镖车血量低于25%时，有概率直接秒杀\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"nextLevelAchievementLevel\": 0,\n" +
                "                \"desc\": \"激活财气诀后，送礼时有概率产生等于礼物价值5%的财气诀红包\",\n" +
                "                \"level\": 0,\n" +
                "                \"status\": 1,\n" +
                "                \"nextTime\": 0,\n" +
                "                \"name\": \"财气诀\",\n" +
                "                \"skillType\": 2,\n" +
                "                \"nextLevelMoney\": 8000,\n" +
                "                \"nextLevelProp\": 1,\n" +
                "                \"nextLevelDesc\": \"激活财气诀后，送礼时有概率产生等于礼物价值7%的财气诀红包\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"nextLevelAchievementLevel\": 0,\n" +
                "                \"desc\": \"每隔24小时可以使用一次，每次可以随机获得80~100个当前房间属性的精灵\",\n" +
                "                \"level\": 0,\n" +
                "                \"status\": 1,\n" +
                "                \"nextTime\": 10,\n" +
                "                \"name\": \"精灵召唤\",\n" +
                "                \"skillType\": 3,\n" +
                "                \"nextLevelMoney\": 8000,\n" +
                "                \"nextLevelProp\": 1,\n" +
                "                \"nextLevelDesc\": \"每隔24小时可以使用一次，每次可以随机获得150~200个当前房间属性的精灵\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"desc\": \"踢人时将有特殊的效果展示\",\n" +
                "                \"level\": 0,\n" +
                "                \"status\": 0,\n" +
                "                \"nextTime\": 0,\n" +
                "                \"name\": \"无影脚\",\n" +
                "                \"skillType\": 4\n" +
                "            },\n" +
                "            {\n" +
                "                \"desc\": \"禁言时将有特殊的效果展示\",\n" +
                "                \"level\": 0,\n" +
                "                \"status\": 1,\n" +
                "                \"nextTime\": 0,\n" +
                "                \"name\": \"封口费\",\n" +
                "                \"skillType\": 5\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Spirit task list with five tasks under data.list and ids 1, 5, 2, 3, 4. List order is not id
     * order, so lookups go by id. status takes 0, 2, 1, 1, 0, covering three distinct values in
     * one reply. Tasks 1 and 5 are identical apart from id and status, 0 against 2.
     */
    public static String getSpiritTaskListJson() {
        // process is a string of two counts joined by a slash, not a number. A client splits on
        // "/" to get the integers, so "0/15" gives 0 and 15. The totals 1, 1, 10, 4 and 15 match
        // the quantities named in the task names, and each prize is a text label.
        return "{\n" +
                "    \"message\": \"\", \n" +
                "    \"responsestamp\": \"20170720140134417047\", \n" +
                "    \"data\": {\n" +
                "        \"list\": [\n" +
                "            {\n" +
                "                \"process\": \"0/1\", \n" +
                "                \"id\": 1, \n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/spirit/1.png\", \n" +
                "                \"status\": 0, \n" +
                "                \"prize\": \"精灵礼包A\", \n" +
                "                \"name\": \"今日中100倍大奖\"\n" +
                "            }, \n" +
                "            {\n" +
                "                \"process\": \"0/1\", \n" +
                "                \"id\": 5, \n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/spirit/1.png\", \n" +
                "                \"status\": 2, \n" +
                "                \"prize\": \"精灵礼包A\", \n" +
                "                \"name\": \"今日中100倍大奖\"\n" +
                "            }, \n" +
                "            {\n" +
                "                \"process\": \"0/10\", \n" +
                "                \"id\": 2, \n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/spirit/2.png\", \n" +
                "                \"status\": 1, \n" +
                "                \"prize\": \"精灵礼包B\", \n" +
                "                \"name\": \"今日送出神龙果10个\"\n" +
                "            }, \n" +
                "            {\n" +
                "                \"process\": \"0/4\", \n" +
                "                \"id\": 3, \n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/spirit/3.png\", \n" +
                "                \"status\": 1, \n" +
                "                \"prize\": \"精灵礼包C\", \n" +
                "                \"name\": \"今日送出月光恋人4个\"\n" +
                "            }, \n" +
                "            {\n" +
                "                \"process\": \"0/15\", \n" +
                "                \"id\": 4, \n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/spirit/4.png\", \n" +
                "                \"status\": 0, \n" +
                "                \"prize\": \"女神礼包\", \n" +
                "                \"name\": \"今日收到流星雨15个\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }, \n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Task-not-finished reply: data holds a message saying the task is not finished, and result 1.
     * getSpiritSummonResultJson also uses result 1 while reporting a reward, so result alone does
     * not tell these two outcomes apart; only the message text differs.
     */
    public static String getTaskUnfinishedJson() {
        // The nested message and the empty top-level message are separate fields, so a model
        // reading "message" must be clear about which level it binds to.
        return "{\n" +
                "    \"message\": \"\", \n" +
                "    \"responsestamp\": \"20170720141049960153\", \n" +
                "    \"data\": {\n" +
                "        \"message\": \"任务未完成\", \n" +
                "        \"result\": 1\n" +
                "    }, \n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Single-entry form of getDisplayStatusJson: code 200, isDisplay holding one object that maps
     * "1" to "1", and isOpen "0". responsestamp is the same text as in the four-entry form, so
     * only code and the array contents tell the two replies apart.
     */
    public static String getDisplayStatusSingleJson() {
        // The array still wraps the single entry, so the consumer's list handling runs even when
        // one key is present.
        return "{\n" +
                "    \"code\": 200,\n" +
                "    \"responsestamp\": \"20170104174957323836\",\n" +
                "    \"data\": {\n" +
                "        \"isDisplay\": [\n" +
                "            {\n" +
                "                \"1\": \"1\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"isOpen\": \"0\"\n" +
                "    }\n" +
                "}";
    }

    /**
     * Holiday task panel with seven tasks under data.taskList, idx 1 to 7, and taskNum 7, which
     * matches the list length. floorNum rises strictly as 1, 77, 520, 1314, 7777, 20000, 52000,
     * mirroring the cumulative recharge amounts in each taskDesc. curNum is 0 on every task, yet
     * status is 1 on the first two and 0 on the rest, so status here does not follow from
     * comparing curNum with floorNum.
     */
    public static String getQixiTaskPanelJson() {
        // All seven tasks share period 2, type 1 and giftId 0. data also carries taskId 51,
        // needTimer 0, start and end strings in a dotted format, and an activity page address.
        // There is no top-level message field, and "code" is the string "200" rather than a
        // number.
        return "{\n" +
                "    \"responsestamp\": \"20170824165904636999\", \n" +
                "    \"data\": {\n" +
                "        \"startTime\": \"2017.08.23\", \n" +
                "        \"taskId\": 51, \n" +
                "        \"activityUrl\": \"http://wx.activity.example/act-10085.jsp\", \n" +
                "        \"name\": \"七夕佳节\", \n" +
                "        \"taskList\": [\n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 1, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384292983.png\", \n" +
                "                \"idx\": 1, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"七夕佳节徽章\", \n" +
                "                \"status\": 1, \n" +
                "                \"taskDesc\": \"充值任意金额\", \n" +
                "                \"type\": 1\n" +
                "            }, \n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 77, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384299517.png\", \n" +
                "                \"idx\": 2, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"羽毛燃料*77\", \n" +
                "                \"status\": 1, \n" +
                "                \"taskDesc\": \"累计充值77元\", \n" +
                "                \"type\": 1\n" +
                "            }, \n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 520, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384305780.png\", \n" +
                "                \"idx\": 3, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"喜鹊飞船*1\", \n" +
                "                \"status\": 0, \n" +
                "                \"taskDesc\": \"累计充值520元\", \n" +
                "                \"type\": 1\n" +
                "            }, \n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 1314, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384312308.png\", \n" +
                "                \"idx\": 4, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"羽毛燃料*777\", \n" +
                "                \"status\": 0, \n" +
                "                \"taskDesc\": \"累计充值1314元\", \n" +
                "                \"type\": 1\n" +
                "            }, \n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 7777, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384318784.png\", \n" +
                "                \"idx\": 5, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"喜鹊飞船*10\", \n" +
                "                \"status\": 0, \n" +
                "                \"taskDesc\": \"累计充值7777元\", \n" +
                "                \"type\": 1\n" +
                "            }, \n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 20000, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384324955.png\", \n" +
                "                \"idx\": 6, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"喜鹊飞船*20\", \n" +
                "                \"status\": 0, \n" +
                "                \"taskDesc\": \"累计充值20000元\", \n" +
                "                \"type\": 1\n" +
                "            }, \n" +
                "            {\n" +
                "                \"curNum\": 0, \n" +
                "                \"floorNum\": 52000, \n" +
                "                \"giftId\": 0, \n" +
                "                \"icon\": \"https://cdnstatic.media.example/ivp//activityTemplate/taskPanel/1503384331539.png\", \n" +
                "                \"idx\": 7, \n" +
                "                \"period\": 2, \n" +
                "                \"rewardTips\": \"梦中情人礼包\", \n" +
                "                \"status\": 0, \n" +
                "                \"taskDesc\": \"累计充值52000元\", \n" +
                "                \"type\": 1\n" +
                "            }\n" +
                "        ], \n" +
                "        \"needTimer\": 0, \n" +
                "        \"endTime\": \"2017.08.28\", \n" +
                "        \"taskNum\": 7\n" +
                "    }, \n" +
                "    \"code\": \"200\"\n" +
                "}";
    }

    /**
     * Festival task flags: hasFestivalTask 1 and festivalTask 1, dayTask 0 and newUserTask 0, a
     * festival task name, and an empty festivalTaskIcon. The flags are JSON numbers 0 or 1, while
     * code is the string "200".
     */
    public static String getFestivalTaskJson() {
        // There is no top-level message field, so a model that declares one gets its default value
        // when parsing this reply.
        return "{\n" +
                "    \"responsestamp\": \"20170824134833913008\", \n" +
                "    \"data\": {\n" +
                "        \"hasFestivalTask\": 1, \n" +
                "        \"dayTask\": 0, \n" +
                "        \"festivalTaskName\": \"七夕活动\", \n" +
                "        \"newUserTask\": 0, \n" +
                "        \"festivalTask\": 1, \n" +
                "        \"festivalTaskIcon\": \"\"\n" +
                "    }, \n" +
                "    \"code\": \"200\"\n" +
                "}";
    }

    /**
     * Daily task list with eight entries and ids 6, 5, 11, 12, 13, 14, 16, 15, which are neither
     * contiguous nor sorted. status is 0 on every entry, yet ids 5 and 11 show process "1/1", so
     * in this sample progress and status move independently. guideId is 0 on five entries and 2, 1
     * and 4 on the others.
     */
    public static String getDailyTaskListJson() {
        // Id 14 is the only entry with a non-empty guideMessage and guideUrl, the latter a
        // relative path. The other non-zero guideIds keep a guideName but leave the url and
        // message empty. Ids 16 and 15 share one icon address. Each prize is a name followed by
        // "*" and a count, so the count must be split off the text.
        return "{\n" +
                "    \"message\": \"\",\n" +
                "    \"responsestamp\": \"20170828145850669946\",\n" +
                "    \"data\": {\n" +
                "        \"list\": [\n" +
                "            {\n" +
                "                \"guideId\": 0,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask6.png\",\n" +
                "                \"id\": 6,\n" +
                "                \"name\": \"绑定手机号\",\n" +
                "                \"prize\": \"超级新星*1\",\n" +
                "                \"process\": \"0/1\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 0,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask5.png\",\n" +
                "                \"id\": 5,\n" +
                "                \"name\": \"5星好评\",\n" +
                "                \"prize\": \"超级新星*1\",\n" +
                "                \"process\": \"1/1\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 2,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"我要打赏\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask11.png\",\n" +
                "                \"id\": 11,\n" +
                "                \"name\": \"打赏主播1次\",\n" +
                "                \"prize\": \"贝壳*50\",\n" +
                "                \"process\": \"1/1\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 1,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"我要充值\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask12.png\",\n" +
                "                \"id\": 12,\n" +
                "                \"name\": \"充值任意1笔\",\n" +
                "                \"prize\": \"神龙果*5\",\n" +
                "                \"process\": \"0/1\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 0,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask13.png\",\n" +
                "                \"id\": 13,\n" +
                "                \"name\": \"任意“撩”主播3次\",\n" +
                "                \"prize\": \"贝壳*100\",\n" +
                "                \"process\": \"0/3\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 4,\n" +
                "                \"guideMessage\": \"dakainiuniu\",\n" +
                "                \"guideName\": \"怎么打劫\",\n" +
                "                \"guideUrl\": \"/test\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask14.png\",\n" +
                "                \"id\": 14,\n" +
                "                \"name\": \"打劫镖车1次\",\n" +
                "                \"prize\": \"贝壳*100\",\n" +
                "                \"process\": \"0/1\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 0,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask15.png\",\n" +
                "                \"id\": 16,\n" +
                "                \"name\": \"牛牛游戏\",\n" +
                "                \"prize\": \"贝壳*100\",\n" +
                "                \"process\": \"0/1\",\n" +
                "                \"status\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"guideId\": 0,\n" +
                "                \"guideMessage\": \"\",\n" +
                "                \"guideName\": \"\",\n" +
                "                \"guideUrl\": \"\",\n" +
                "                \"icon\": \"http://static.liveapp.example/ivp/roomBanner/dailyTask15.png\",\n" +
                "                \"id\": 15,\n" +
                "                \"name\": \"参与1次幸运转盘\",\n" +
                "                \"prize\": \"贝壳*100\",\n" +
                "                \"process\": \"0/1\",\n" +
                "                \"status\": 0\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"code\": 200\n" +
                "}";
    }

    /**
     * Gift rankings. data holds an empty monthRankList, a dayRankList with five entries, a
     * lastWeekRankList with ten, a weekRankList with two, and an empty banner array, so empty and
     * populated lists appear in one reply. code is the string "200", and giftSn is quoted in every
     * entry. richLevel is 0 throughout.
     */
    public static String getGiftRankListJson() {
        // dayRankList's opening bracket is joined to the next literal without a newline, and its
        // closing "]," has no indent; only whitespace is affected. The first four day entries
        // share userId 100 and giftSn "1500", and differ in isLive and vip (1 and 3 against 0 and
        // 0). In lastWeekRankList the same user appears repeatedly, for example userId 101161 four
        // times, so entries are not unique per user.
        return "{\n" +
                "    \"responsestamp\": \"20170807093221025938\",\n" +
                "    \"data\": {\n" +
                "        \"monthRankList\": [],\n" +
                "        \"dayRankList\": [" +
                "            {\n" +
                "                \"giftName\": \"跑车\",\n" +
                "                \"giftNum\": 116,\n" +
                "                \"giftSn\": \"1500\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/12/22/1450764922111_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 13,\n" +
                "                \"nickname\": \"星悦小秘书\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"100-1-86171fca3c182f44d97e16d1c28c62b2\",\n" +
                "                \"userId\": 100,\n" +
                "                \"vip\": 3\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"跑车\",\n" +
                "                \"giftNum\": 116,\n" +
                "                \"giftSn\": \"1500\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/12/22/1450764922111_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 13,\n" +
                "                \"nickname\": \"星悦小秘书\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"100-1-86171fca3c182f44d97e16d1c28c62b2\",\n" +
                "                \"userId\": 100,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"跑车\",\n" +
                "                \"giftNum\": 116,\n" +
                "                \"giftSn\": \"1500\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/12/22/1450764922111_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 13,\n" +
                "                \"nickname\": \"星悦小秘书\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"100-1-86171fca3c182f44d97e16d1c28c62b2\",\n" +
                "                \"userId\": 100,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"跑车\",\n" +
                "                \"giftNum\": 116,\n" +
                "                \"giftSn\": \"1500\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/12/22/1450764922111_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 13,\n" +
                "                \"nickname\": \"星悦小秘书\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"100-1-86171fca3c182f44d97e16d1c28c62b2\",\n" +
                "                \"userId\": 100,\n" +
                "                \"vip\": 3\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"金玫瑰\",\n" +
                "                \"giftNum\": 6694,\n" +
                "                \"giftSn\": \"1110\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/6/7/1465277211664_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 20,\n" +
                "                \"nickname\": \"123433\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"103831-1-95984365d21b01e1760e57ba9b713382\",\n" +
                "                \"userId\": 103831,\n" +
                "                \"vip\": 0\n" +
                "            }\n" +
                "],\n" +
                "        \"lastWeekRankList\": [\n" +
                "            {\n" +
                "                \"giftName\": \"跑车\",\n" +
                "                \"giftNum\": 116,\n" +
                "                \"giftSn\": \"1500\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/12/22/1450764922111_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 13,\n" +
                "                \"nickname\": \"星悦小秘书\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"100-1-86171fca3c182f44d97e16d1c28c62b2\",\n" +
                "                \"userId\": 100,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"樱桃\",\n" +
                "                \"giftNum\": 15,\n" +
                "                \"giftSn\": \"1611\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/1/5/1420444845657_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 24,\n" +
                "                \"nickname\": \"tester01\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"103573-1-ac5142183d2d82b6c1f3c4634dd03fb9\",\n" +
                "                \"userId\": 103573,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"糖果\",\n" +
                "                \"giftNum\": 24,\n" +
                "                \"giftSn\": \"1008\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/12/28/1482911300974_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 38,\n" +
                "                \"nickname\": \"历史的\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"101161-1-c13671d12f7af8bab764088d06034213\",\n" +
                "                \"userId\": 101161,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"掌声\",\n" +
                "                \"giftNum\": 2583,\n" +
                "                \"giftSn\": \"1106\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2017/7/18/1500348180544_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 26,\n" +
                "                \"nickname\": \"tester02\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"105180-1-48d01fe875731cf34907b36c21a90b4f\",\n" +
                "                \"userId\": 105180,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"樱桃\",\n" +
                "                \"giftNum\": 15,\n" +
                "                \"giftSn\": \"1611\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2015/1/5/1420444845657_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 24,\n" +
                "                \"nickname\": \"tester01\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"103573-1-ac5142183d2d82b6c1f3c4634dd03fb9\",\n" +
                "                \"userId\": 103573,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"糖果\",\n" +
                "                \"giftNum\": 24,\n" +
                "                \"giftSn\": \"1008\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/12/28/1482911300974_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 38,\n" +
                "                \"nickname\": \"历史的\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"101161-1-c13671d12f7af8bab764088d06034213\",\n" +
                "                \"userId\": 101161,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"掌声\",\n" +
                "                \"giftNum\": 2583,\n" +
                "                \"giftSn\": \"1106\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2017/7/18/1500348180544_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 26,\n" +
                "                \"nickname\": \"tester02\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"105180-1-48d01fe875731cf34907b36c21a90b4f\",\n" +
                "                \"userId\": 105180,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"香吻\",\n" +
                "                \"giftNum\": 228,\n" +
                "                \"giftSn\": \"1312\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/12/28/1482911300974_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 38,\n" +
                "                \"nickname\": \"历史的\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"101161-1-c13671d12f7af8bab764088d06034213\",\n" +
                "                \"userId\": 101161,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"招财猫\",\n" +
                "                \"giftNum\": 19,\n" +
                "                \"giftSn\": \"1610\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/12/28/1482911300974_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 38,\n" +
                "                \"nickname\": \"历史的\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"101161-1-c13671d12f7af8bab764088d06034213\",\n" +
                "                \"userId\": 101161,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"金玫瑰\",\n" +
                "                \"giftNum\": 6694,\n" +
                "                \"giftSn\": \"1110\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/6/7/1465277211664_scale151.jpg\",\n" +
                "                \"isLive\": 0,\n" +
                "                \"level\": 20,\n" +
                "                \"nickname\": \"123433\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"103831-1-95984365d21b01e1760e57ba9b713382\",\n" +
                "                \"userId\": 103831,\n" +
                "                \"vip\": 0\n" +
                "            }\n" +
                "        ],\n" +
                "        \"weekRankList\": [\n" +
                "            {\n" +
                "                \"giftName\": \"跑车\",\n" +
                "                \"giftNum\": 4,\n" +
                "                \"giftSn\": \"1500\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/6/7/1465277267279_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 29,\n" +
                "                \"nickname\": \"哈哈三神\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"104416-1-8bd166252479e0a4c6170a078a7fde5c\",\n" +
                "                \"userId\": 104416,\n" +
                "                \"vip\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"giftName\": \"金玫瑰\",\n" +
                "                \"giftNum\": 1,\n" +
                "                \"giftSn\": \"1110\",\n" +
                "                \"imgUrl\": \"http://static.liveapp.example/ivp//avatar/avatar/2016/6/7/1465277267279_scale151.jpg\",\n" +
                "                \"isLive\": 1,\n" +
                "                \"level\": 29,\n" +
                "                \"nickname\": \"哈哈三神\",\n" +
                "                \"richLevel\": 0,\n" +
                "                \"roomId\": \"104416-1-8bd166252479e0a4c6170a078a7fde5c\",\n" +
                "                \"userId\": 104416,\n" +
                "                \"vip\": 0\n" +
                "            }\n" +
                "        ],\n" +
                "        \"banner\": []\n" +
                "    },\n" +
                "    \"code\": \"200\"\n" +
                "}";
    }

}
