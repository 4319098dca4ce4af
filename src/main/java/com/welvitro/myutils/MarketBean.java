/*
 * Holds one market's name, id, address, coordinates and distance as strings, and pairs that data
 * with the AMap 2D Marker that stands for it on the map.
 */
package com.welvitro.myutils;

import com.amap.api.maps2d.model.Marker;

/**
 * 农贸市场
 */
public class MarketBean {
    private String marketName;      //市场名称
    private String marketId;        //市场ID
    private String marketAddress;   //市场地址
    /**
     * Latitude and longitude are text and must be parsed to doubles before building a LatLng,
     * which takes latitude first.
     */
    private String marketLat;       //纬度
    private String marketLon;       //经度
    private String marketDis;       //与我的距离(米)，未定位时为null
    /**
     * Null until setMarker runs; the bean only keeps the reference and never adds the marker to
     * the map or removes it.
     */
    private Marker marker;          //地图上的标记

    public String getMarketName() {
        return marketName;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getMarketAddress() {
        return marketAddress;
    }

    public String getMarketLat() {
        return marketLat;
    }

    public String getMarketLon() {
        return marketLon;
    }

    public String getMarketDis() {
        return marketDis;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public void setMarketAddress(String marketAddress) {
        this.marketAddress = marketAddress;
    }

    public void setMarketLat(String marketLat) {
        this.marketLat = marketLat;
    }

    public void setMarketLon(String marketLon) {
        this.marketLon = marketLon;
    }

    public void setMarketDis(String marketDis) {
        this.marketDis = marketDis;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
