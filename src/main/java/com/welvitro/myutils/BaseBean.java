/*
 * Serializable data holder shared by several screens: one instance carries a product, shop,
 * address, comment or coupon, and some fields are reused with a different meaning per screen.
 * Every value except the default-address flag is a String, including prices, counts and ratings,
 * so callers parse them themselves. Nothing is validated; unset fields stay null and
 * addressDefault stays false.
 */
package com.welvitro.myutils;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances travel in Intent extras or a Bundle; every field is a
 * String or a boolean, so all of them serialize without extra work.
 */
public class BaseBean implements Serializable{
    /**
     * Holds a product name for goods and a shop name for collected shops, so a reader must know
     * which kind of list built the bean.
     */
    private String name;                //商品名称或店铺名称
    private String image;               //商品、收藏店铺图片
    /**
     * Either a product price or a coupon face value, kept as text; a value such as "12.5" must go
     * through Double.parseDouble before any arithmetic.
     */
    private String price;               //商品价格或优惠券面值
    private String format;              //商品规格
    private String soldNum;             //商品已售数量
    private String addressName;         //收货人姓名
    private String addressPhone;        //收货人手机号
    private String address;             //收货地址
    /**
     * Pickup address, kept apart from the delivery address held in address.
     */
    private String addressArea;         //提货地址
    private String addressID;           //收货地址ID
    private String describe;            //商品描述
    private String commentName;         //评论用户名称
    /**
     * Shared by comments and orders: comment time in one case, order creation time in the other,
     * stored as text without parsing.
     */
    private String commentTime;         //评论时间或订单创建时间
    private String comment;             //评论内容
    /**
     * Star count as text, so a rating bar needs Float.parseFloat(getCommentRating()), which throws
     * on a null or empty value.
     */
    private String commentRating;       //评论的星星数
    private String commentImage;        //评论用户头像
    private String residential;         //期望送达的小区
    private String goodsID;             //商品ID
    /**
     * Primitive, so it reads false until setAddressDefault(true) is called; it is the only field
     * that can never be null.
     */
    private boolean addressDefault;     //是否设置为默认地址
    private String shopID;              //商铺ID
    private String market_id;           //商圈id
    private String house_id;            //楼盘id

    public String getCommentImage() {
        return commentImage;
    }

    public void setCommentImage(String commentImage) {
        this.commentImage = commentImage;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentRating() {
        return commentRating;
    }

    public void setCommentRating(String commentRating) {
        this.commentRating = commentRating;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSoldNum(String soldNum) {
        this.soldNum = soldNum;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getFormat() {
        return format;
    }

    public String getSoldNum() {
        return soldNum;
    }

    public String getDescribe() {
        return describe;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getShopID() {
        return shopID;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressArea(String addressArea) {
        this.addressArea = addressArea;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public void setAddressDefault(boolean addressDefault) {
        this.addressDefault = addressDefault;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressArea() {
        return addressArea;
    }

    public String getAddressID() {
        return addressID;
    }

    /**
     * Uses the is prefix rather than get, the bean convention for a primitive boolean property.
     */
    public boolean isAddressDefault() {
        return addressDefault;
    }

    public String getResidential() {
        return residential;
    }

    public void setResidential(String residential) {
        this.residential = residential;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public String getMarket_id() {
        return market_id;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }
}
