/*
 * Holds one order for display: its identifiers, total, time, shop, item count, its list of items
 * and the assigned rider, with every scalar kept as a string. It does not implement Serializable,
 * so the order cannot go into an Intent extra as it is, although each OrderItemBean in its list
 * can.
 */
package com.welvitro.myutils;

import java.util.List;

public class OrderBean {
    private String orderId;       //订单ID
    private String orderNum;      //订单编号
    private String orderPrice;    //订单金额
    private String orderTime;     //下单时间
    private String shopId;        //店铺ID
    private String shopName;      //店铺名称
    /**
     * Kept apart from itemBeanList, so nothing here makes this count match the list's size.
     */
    private String orderSum;      //商品件数
    /**
     * Stored as passed, not copied, so later changes to the caller's list show through
     * getItemBeanList; it is null until set.
     */
    private List<OrderItemBean> itemBeanList; //订单中的商品
    /**
     * The three rider fields stay null until their setters run, so code that displays them must
     * handle null.
     */
    private String riderId;       //骑手ID
    private String riderName;     //骑手姓名
    private String riderPhone;    //骑手电话

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getShopName() {
        return shopName;
    }

    public String getOrderSum() {
        return orderSum;
    }

    public List<OrderItemBean> getItemBeanList() {
        return itemBeanList;
    }

    public String getRiderId() {
        return riderId;
    }

    public String getRiderName() {
        return riderName;
    }

    public String getRiderPhone() {
        return riderPhone;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setOrderSum(String orderSum) {
        this.orderSum = orderSum;
    }

    public void setItemBeanList(List<OrderItemBean> itemBeanList) {
        this.itemBeanList = itemBeanList;
    }

    public void setRiderId(String riderId) {
        this.riderId = riderId;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public void setRiderPhone(String riderPhone) {
        this.riderPhone = riderPhone;
    }
}
