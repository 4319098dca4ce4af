package com.welvitro.myutils;

/**
 * 配送时间选择器的条目，与配送日期的条目一样显示其名称
 */
public class JsonBeanDeliveryTime extends JsonBeanDeliveryDate {
}
