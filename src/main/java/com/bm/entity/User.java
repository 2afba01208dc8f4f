/*
 * Serializable user profile. It carries identity, contact, social-binding, count and status
 * fields, most held as strings, so numeric values need parsing. The three binding flags are boxed
 * Booleans and firstAuth is a boxed Integer, so any of them may be null.
 */
package com.bm.entity;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * The serialVersionUID is fixed, so serialized forms still load after fields are added or
     * removed, as long as field types stay compatible.
     */
    private static final long serialVersionUID = -7819498102619483872L;

    public String userFansCount;

    public String userConsigneePhone;
    public String userId;
    public String userPassword;
    public String userRegisterDate;

    public String userHeadlink;
    public Integer userRegisterType;

    public String userNickname;
    public String userGender;
    public String userBirthday;
    public String userPopularity;

    public String userConsigneeName;
    public String userConsigneeAddress;
    public String userSignature;
    public String userAddress;

    public String userHomeBackground;

    public String stop;

    public String userAttentionCount;
    public String userApproveSingerChecked;

    public String userPhone;
    public String userZipcode;
    public String userEmail;
    public String userEmailActivate;
    public String userEmailCdkey;
    public String userWenxinName;

    public String targetAttention;
    public String attention;
    public String userCoin;

    public String userQq;
    public String userQqName;



    public String userWeibo;
    public String userWeiboName;
    public String isaddpoint;
    public String emailSendTime;

    public String signStatus;
    /**
     * Boxed binding flags carry three states, true, false or null, so a null check must come
     * before unboxing.
     */
    public Boolean userWeixinBinding;

    public Boolean userWeiboBinding;
    public Boolean userQqBinding;

    public String skipPhoneBind;

    public Integer firstAuth;
    public String register;
    public String point;
    public String greetingsPath;

    public String mylatelyCount;
    public String mySheetCount;
    public String hisSheetCount;
    public String newsStatus;
    public String mySongCount;
    public String myFansCount;
    public String myCollectCount;
    public String playCount;

    public String myDownloadCount;
    public String concernCount;
    /**
     * flag starts true on every new User.
     */
    public boolean flag = true;


}
