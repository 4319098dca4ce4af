/*
 * Serializable cart entry holder: one class serves both shop rows and product rows, so name and
 * image mean either the shop or the product. Quantity and price stay Strings, so totals need
 * parsing: "2" and "3.5" give 7.0 after Integer.parseInt and Double.parseDouble.
 */
package com.welvitro.myutils;

import java.io.Serializable;

public class ShopCarBean implements Serializable{
    private String shopCarName;         //购物车店铺名称、商品名称
    private String shopCarImage;        //购物车店铺图标、商品图片
    private String shopCarPrice;        //购物车商品价格
    private String shopCarFormat;       //购物车商品规格
    /**
     * Quantity as text; a caller changing it must write it back with
     * setShopCarNumber(String.valueOf(n)).
     */
    private String shopCarNumber;       //购物车商品数量
    /**
     * Separate from the shop id below, so one bean can name both a product and its shop.
     */
    private String shopCarGoodsID;      //购物车商品ID
    private String shopCarShopID;       //购物车商铺ID

    public String getShopCarImage() {
        return shopCarImage;
    }

    public String getShopCarName() {
        return shopCarName;
    }

    public String getShopCarPrice() {
        return shopCarPrice;
    }

    public String getShopCarFormat() {
        return shopCarFormat;
    }

    public String getShopCarNumber() {
        return shopCarNumber;
    }

    public String getShopCarGoodsID() {
        return shopCarGoodsID;
    }

    public String getShopCarShopID() {
        return shopCarShopID;
    }

    public void setShopCarImage(String shopCarImage) {
        this.shopCarImage = shopCarImage;
    }

    public void setShopCarName(String shopCarName) {
        this.shopCarName = shopCarName;
    }

    public void setShopCarPrice(String shopCarPrice) {
        this.shopCarPrice = shopCarPrice;
    }

    public void setShopCarFormat(String shopCarFormat) {
        this.shopCarFormat = shopCarFormat;
    }

    public void setShopCarNumber(String shopCarNumber) {
        this.shopCarNumber = shopCarNumber;
    }

    public void setShopCarGoodsID(String shopCarGoodsID) {
        this.shopCarGoodsID = shopCarGoodsID;
    }

    public void setShopCarShopID(String shopCarShopID) {
        this.shopCarShopID = shopCarShopID;
    }
}
