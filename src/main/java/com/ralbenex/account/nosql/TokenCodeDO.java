/*
 * Keeps a token id keyed by user and type, both as a DynamoDB mapper item and as a Parcelable that
 * can pass between Android components. The key is composite: userId is the hash key and type is
 * the range key, so each user holds one item per type. writeToParcel and the Parcel constructor
 * must handle the three strings in the same order: userId, type, tokenid.
 */
package com.ralbenex.account.nosql;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * token 临时储存实体
 */
@DynamoDBTable(tableName = "knockoutandroid-mobilehub-417936383-tokenCode")

public class TokenCodeDO implements Parcelable {
    private String _userId;
    private String _type;
    private String _tokenid;



    /**
     * Reads the strings in the exact order writeToParcel wrote them; reordering either side swaps
     * values without any error.
     */
    public TokenCodeDO(Parcel in) {
        _userId = in.readString();
        _type = in.readString();
        _tokenid = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TokenCodeDO> CREATOR = new Creator<TokenCodeDO>() {
        @Override
        public TokenCodeDO createFromParcel(Parcel in) {
            return new TokenCodeDO(in);
        }

        @Override
        public TokenCodeDO[] newArray(int size) {
            return new TokenCodeDO[size];
        }
    };

    @DynamoDBAttribute(attributeName = "tokenid")
    public String getTokenid() {
        return _tokenid;
    }

    @DynamoDBHashKey(attributeName = "userId")
    @DynamoDBAttribute(attributeName = "userId")

    public String getUserId() {
        return _userId;
    }

    @DynamoDBRangeKey(attributeName = "type")
    @DynamoDBAttribute(attributeName = "type")

    public String getType() {
        return _type;
    }

    public void setTokenid(final String _tokenid) {
        this._tokenid = _tokenid;
    }

    public void setType(final String _type) {
        this._type = _type;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_userId);
        dest.writeString(_type);
        dest.writeString(_tokenid);
    }

    /**
     * Argument order is userId, tokenid, type, which differs from the field and parcel order, so
     * positional callers must follow this signature.
     */
    public TokenCodeDO(final String _userId, final String _tokenid, final String _type) {
        this._userId = _userId;
        this._type = _type;
        this._tokenid = _tokenid;
    }

    /**
     * The mapper needs this no-arg constructor to create an instance before it calls the setters.
     */
    public TokenCodeDO() {
    }
}
