/*
 * Holds one line of an order: name, spec, image, id, price and quantity, all as strings. It is
 * Serializable, so a list of these can be passed in an Intent; the id has a setter but no getter.
 */
package com.welvitro.myutils;

import java.io.Serializable;

public class OrderItemBean implements Serializable {
    private String name;          //商品名称
    private String format;        //商品规格
    private String image;         //商品图片
    private String id;            //商品ID
    /**
     * Price and quantity are text, so a line total needs both parsed; for example "3.50" and "2"
     * give 7.00.
     */
    private String price;         //商品价格
    private String num;           //商品数量

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
