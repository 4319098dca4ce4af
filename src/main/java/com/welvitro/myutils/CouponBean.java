/*
 * Holds one coupon's fields as strings, filled through setters and read through getters, with no
 * rule tying them together, so a start time after the end time or a discount above the threshold
 * is kept as given. Being Serializable, an instance can be carried whole in an Intent or Bundle
 * extra.
 */
package com.welvitro.myutils;

import java.io.Serializable;

public class CouponBean implements Serializable {
    private String couponId;        //优惠券ID
    /**
     * Kept as text, not a number, so any arithmetic on it must first parse it and cope with a null
     * or malformed value.
     */
    private String price;           //满多少可用
    private String discount;        //减多少
    private String timeStart;       //开始时间
    private String timeEnd;         //结束时间
    private String count;           //数量
    private String point;           //兑换所需积分

    public String getCouponId() {
        return couponId;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public String getPoint() {
        return point;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
