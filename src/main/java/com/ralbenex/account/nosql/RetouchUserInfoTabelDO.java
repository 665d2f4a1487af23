/*
 * Holds a user's profile, VIP tier flags and subscription state as a plain bean with no DynamoDB
 * mapping annotations. getVip and the five tier getters turn a null flag into false, so they never
 * return null even though their type is boxed. All other boxed getters return null when unset.
 * accessToken and the three primitive subscription flags default to null and false. @Keep stops
 * code shrinking from removing or renaming the class and its members.
 */
package com.ralbenex.account.nosql;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 用户信息
 */
@Keep
public final class RetouchUserInfoTabelDO {
    private String _id;
    private String _inviteCode;
    /**
     * _invitePeoNum and _useNum are Doubles with no default, so counts are floating point and may
     * be null.
     */
    private Double _invitePeoNum;
    private Double _useNum;
    private String _userId;
    private String _userIdType;
    private String _userName;
    private String _userPhone;
    /**
     * The six VIP flags are boxed, so an unset flag is null; their getters report it as false, but
     * toString shows null.
     */
    private Boolean _vip;
    private Boolean _permanentVip;
    private Boolean _yearVip;
    private Boolean _quarterVip;
    private Boolean _monthVip;
    private Boolean _weekVip;
    private String _userAvatar;
    /**
     * Start and end times are plain strings; nothing here parses them or checks their format.
     */
    private String _vipEndTime;
    private String _vipStartTime;

    private String accessToken;
    private boolean isAutoRenewal; // 自动续费
    private boolean isSubIsvalid; // 订阅是否合法
    private boolean isFreeTrial; // 订阅期不收费

    public String getAccessToken() {
        return accessToken;
    }

    public String getId() {
        return _id;
    }

    public String getInviteCode() {
        return _inviteCode;
    }

    public Double getInvitePeoNum() {
        return _invitePeoNum;
    }

    public Boolean getMonthVip() {
        // A null flag reads as false, so the result is never null; getPermanentVip, getQuarterVip,
        // getVip, getWeekVip and getYearVip follow the same rule.
        return _monthVip == null ? false : _monthVip;
    }

    public Boolean getPermanentVip() {
        return _permanentVip == null ? false : _permanentVip;
    }

    public Boolean getQuarterVip() {
        return _quarterVip == null ? false : _quarterVip;
    }

    public Double getUseNum() {
        return _useNum;
    }

    public String getUserAvatar() {
        return _userAvatar;
    }

    public String getUserId() {
        return _userId;
    }

    public String getUserIdType() {
        return _userIdType;
    }

    public String getUserName() {
        return _userName;
    }

    public String getUserPhone() {
        return _userPhone;
    }

    public Boolean getVip() {
        return _vip == null ? false : _vip;
    }

    public String getVipEndTime() {
        return _vipEndTime;
    }

    public String getVipStartTime() {
        return _vipStartTime;
    }

    public Boolean getWeekVip() {
        return _weekVip == null ? false : _weekVip;
    }

    public Boolean getYearVip() {
        return _yearVip == null ? false : _yearVip;
    }

    /**
     * Primitive flag, so it stays false until setAutoRenewal is called.
     */
    public boolean isAutoRenewal() {
        return isAutoRenewal;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public boolean isSubIsvalid() {
        return isSubIsvalid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Setter names drop the field's "is" prefix, so setAutoRenewal writes isAutoRenewal.
     */
    public void setAutoRenewal(boolean autoRenewal) {
        isAutoRenewal = autoRenewal;
    }

    public void setFreeTrial(boolean freeTrial) {
        isFreeTrial = freeTrial;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setInviteCode(String inviteCode) {
        this._inviteCode = inviteCode;
    }

    public void setInvitePeoNum(Double invitePeoNum) {
        this._invitePeoNum = invitePeoNum;
    }

    /**
     * Passing null is allowed, and getMonthVip then reads it back as false.
     */
    public void setMonthVip(Boolean monthVip) {
        this._monthVip = monthVip;
    }

    public void setPermanentVip(Boolean permanentVip) {
        this._permanentVip = permanentVip;
    }

    public void setQuarterVip(Boolean quarterVip) {
        this._quarterVip = quarterVip;
    }

    public void setSubIsvalid(boolean subIsvalid) {
        isSubIsvalid = subIsvalid;
    }

    public void setUseNum(Double useNum) {
        this._useNum = useNum;
    }

    public void setUserAvatar(String userAvatar) {
        this._userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public void setUserIdType(String userIdType) {
        this._userIdType = userIdType;
    }

    public void setUserName(String userName) {
        this._userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this._userPhone = userPhone;
    }

    /**
     * setVip(null) clears the flag, and getVip then returns false.
     */
    public void setVip(Boolean vip) {
        this._vip = vip;
    }

    public void setVipEndTime(String vipEndTime) {
        this._vipEndTime = vipEndTime;
    }

    public void setVipStartTime(String vipStartTime) {
        this._vipStartTime = vipStartTime;
    }

    public void setWeekVip(Boolean weekVip) {
        this._weekVip = weekVip;
    }

    public void setYearVip(Boolean yearVip) {
        this._yearVip = yearVip;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field except _userAvatar, printing raw values (accessToken among them), so
        // an unset VIP flag shows as null where its getter returns false.
        return "RetouchUserInfoTabelDO{" +
                "_id='" + _id + '\'' +
                ", _inviteCode='" + _inviteCode + '\'' +
                ", _invitePeoNum=" + _invitePeoNum +
                ", _useNum=" + _useNum +
                ", _userId='" + _userId + '\'' +
                ", _userIdType='" + _userIdType + '\'' +
                ", _userName='" + _userName + '\'' +
                ", _userPhone='" + _userPhone + '\'' +
                ", _vip=" + _vip +
                ", accessToken='" + accessToken + '\'' +
                ", isAutoRenewal=" + isAutoRenewal +
                ", isSubIsvalid=" + isSubIsvalid +
                ", isFreeTrial=" + isFreeTrial +
                ", _permanentVip=" + _permanentVip +
                ", _yearVip=" + _yearVip +
                ", _quarterVip=" + _quarterVip +
                ", _monthVip=" + _monthVip +
                ", _weekVip=" + _weekVip +
                ", _vipEndTime='" + _vipEndTime + '\'' +
                ", _vipStartTime='" + _vipStartTime + '\'' +
                '}';
    }
}
