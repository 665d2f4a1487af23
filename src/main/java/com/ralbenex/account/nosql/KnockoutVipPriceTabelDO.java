/*
 * Holds one price entry for the AWS DynamoDB mapper, with a current and an old price, a day count
 * and display texts. The mapper reads and writes the item through the annotated getters and the
 * matching setters, and stores each value under the snake_case attribute named in its annotation,
 * with "id" as the hash key. Each display text comes as a pair: a base value and an En variant,
 * such as label and label_en. priceType, priceStr and freeDay have no attribute annotation and are
 * filled only through their setters, never by a constructor. @Keep stops code shrinking from
 * removing or renaming the class and its members.
 */
package com.ralbenex.account.nosql;

import androidx.annotation.Keep;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * Vip 实体
 */
@Keep
@DynamoDBTable(tableName = "knockoutandroid-mobilehub-417936383-KnockoutVipPriceTabel")
public class KnockoutVipPriceTabelDO {
    /**
     * Unset String and Double fields stay null, and the getters return them unchanged, so callers
     * must handle null.
     */
    private String _id;
    private String _centerLabel;
    private String _centerLabelEn;
    /**
     * _day, _oldPrice and _price are boxed Doubles, so auto-unboxing an unset one throws
     * NullPointerException.
     */
    private Double _day;
    private String _label;
    private String _labelEn;
    private String _lowerLabel;
    private String _lowerLabelEn;
    private Double _oldPrice;
    private Double _price;
    private String _title;
    private String _titleEn;

    /**
     * priceType is a primitive int, so it reads as 0 until setPriceType is called.
     */
    private int priceType;
    private String priceStr;
    private String freeDay;

    /**
     * 默认构造方法
     */
    public KnockoutVipPriceTabelDO() {
    }

    /**
     * 带参数的构造方法
     */
    public KnockoutVipPriceTabelDO(final String _id, final Double _day, final String _label, final String _labelEn, final String _lowerLabel, final String _lowerLabelEn, final Double _oldPrice, final Double _price, final String _title, final String _titleEn) {
        // Copies the ten arguments into fields without any checks; _centerLabel, _centerLabelEn,
        // priceType, priceStr and freeDay keep their defaults and must be set afterwards if
        // needed.
        this._id = _id;
        this._day = _day;
        this._label = _label;
        this._labelEn = _labelEn;
        this._lowerLabel = _lowerLabel;
        this._lowerLabelEn = _lowerLabelEn;
        this._oldPrice = _oldPrice;
        this._price = _price;
        this._title = _title;
        this._titleEn = _titleEn;
    }

    /**
     * The attributeName string, not the method name, is the stored attribute, so editing it stops
     * existing items from filling this field.
     */
    @DynamoDBAttribute(attributeName = "center_label")
    public String getCenterLabel() {
        return _centerLabel;
    }

    @DynamoDBAttribute(attributeName = "center_label_en")
    public String getCenterLabelEn() {
        return _centerLabelEn;
    }

    @DynamoDBAttribute(attributeName = "day")
    public Double getDay() {
        return _day;
    }

    public String getFreeDay() {
        return freeDay;
    }

    /**
     * id is both the hash key and a plain attribute, and DynamoDB needs it non-null before an item
     * can be saved or loaded.
     */
    @DynamoDBHashKey(attributeName = "id")
    @DynamoDBAttribute(attributeName = "id")
    public String getId() {
        return _id;
    }

    @DynamoDBAttribute(attributeName = "label")
    public String getLabel() {
        return _label;
    }

    @DynamoDBAttribute(attributeName = "label_en")
    public String getLabelEn() {
        return _labelEn;
    }

    @DynamoDBAttribute(attributeName = "lower_label")
    public String getLowerLabel() {
        return _lowerLabel;
    }

    @DynamoDBAttribute(attributeName = "lower_label_en")
    public String getLowerLabelEn() {
        return _lowerLabelEn;
    }

    @DynamoDBAttribute(attributeName = "old_price")
    public Double getOldPrice() {
        return _oldPrice;
    }

    @DynamoDBAttribute(attributeName = "price")
    public Double getPrice() {
        return _price;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public int getPriceType() {
        return priceType;
    }

    @DynamoDBAttribute(attributeName = "title")
    public String getTitle() {
        return _title;
    }

    @DynamoDBAttribute(attributeName = "title_en")
    public String getTitleEn() {
        return _titleEn;
    }

    public void setCenterLabel(String centerLabel) {
        this._centerLabel = centerLabel;
    }

    public void setCenterLabelEn(String centerLabelEn) {
        this._centerLabelEn = centerLabelEn;
    }

    public void setDay(Double day) {
        this._day = day;
    }

    public void setFreeDay(String freeDay) {
        this.freeDay = freeDay;
    }

    /**
     * Replacing the hash key makes this same object address a different item on the next save or
     * load.
     */
    public void setId(final String _id) {
        this._id = _id;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public void setLabelEn(String labelEn) {
        this._labelEn = labelEn;
    }

    public void setLowerLabel(String lowerLabel) {
        this._lowerLabel = lowerLabel;
    }

    public void setLowerLabelEn(String lowerLabelEn) {
        this._lowerLabelEn = lowerLabelEn;
    }

    public void setOldPrice(Double oldPrice) {
        this._oldPrice = oldPrice;
    }

    public void setPrice(Double price) {
        this._price = price;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public void setTitleEn(String titleEn) {
        this._titleEn = titleEn;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values appear as null, or as 0 for priceType.
        return "KnockoutVipPriceTabelDO{" +
                "_id='" + _id + '\'' +
                ", _centerLabel='" + _centerLabel + '\'' +
                ", _centerLabelEn='" + _centerLabelEn + '\'' +
                ", _day=" + _day +
                ", _label='" + _label + '\'' +
                ", _labelEn='" + _labelEn + '\'' +
                ", _lowerLabel='" + _lowerLabel + '\'' +
                ", _lowerLabelEn='" + _lowerLabelEn + '\'' +
                ", _oldPrice=" + _oldPrice +
                ", _price=" + _price +
                ", _title='" + _title + '\'' +
                ", _titleEn='" + _titleEn + '\'' +
                ", priceType=" + priceType +
                ", priceStr='" + priceStr + '\'' +
                ", freeDay='" + freeDay + '\'' +
                '}';
    }
}
