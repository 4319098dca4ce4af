/*
 * Central table of server endpoint URLs. Each endpoint is HOST followed by a relative api path, so
 * the whole app talks to the one server chosen by HOST; only ShareURL is an absolute link
 * independent of it. All fields are compile-time String constants, so javac copies their values
 * into each class that reads them, and a change here takes effect only after those classes are
 * rebuilt too.
 */
package com.welvitro.myutils;

public class NetURL {
    private static final String LOCAL = "";
    //服务器的地址
    public static final String SERVER = "http://203.0.113.10:8082/";
    //当前使用的地址
    private static final String HOST = SERVER;


    /**
     * Paths are sent verbatim, so each one, including those with digit suffixes such as addcar1,
     * mycar1 and jiesuan3, must match the server's route exactly.
     */
    public static final String GetAreaNetURL          =        HOST + "api/getArea";                       //获取地区
    public static final String RegisterNetURL         =        HOST + "api/register";                      //注册
    public static final String LoginNetURL            =        HOST + "api/login";                         //登录
    public static final String FeedbackNetURL         =        HOST + "api/feedback";                      //反馈意见
    public static final String GetIdentifyCodeNetURL  =        HOST + "api/sendsms";                       //请求机器发送验证码短信
    public static final String FreshDataNetURL        =        HOST + "api/procate";                       //生鲜数据网络请求
    public static final String UsernameChangeNetURL   =        HOST + "api/changeUsername";                //修改用户名
    public static final String PasswordChangeNetURL   =        HOST + "api/changePassword";                //修改密码
    /**
     * Shop catalog endpoints sit under the api/shop/ prefix, as MarketListNetURL further down
     * does.
     */
    public static final String ShopClassifyNetURL     =        HOST + "api/shop/cate";                     //店铺分类
    public static final String ShopClassifyMenuNetURL =        HOST + "api/shop/product";                  //点击某一店铺后的商品分类
    public static final String ShopDataNetURL         =        HOST + "api/storelist";                     //店铺列表数据
    public static final String ShopDetailsNetURL      =        HOST + "api/storedetail";                   //店铺详细信息
    /**
     * Distinct from HeadPageRecommendNetURL: this one hits api/recommend, the home page one
     * api/recommend_goods.
     */
    public static final String ShopDetailsRecommendNetURL =        HOST + "api/recommend";                     //店铺内部推荐位信息
    public static final String ShopDetailsCollectionNetURL =        HOST + "api/store_collects";                //店铺详情页收藏
    public static final String GoodsDetailsDataNetURL =        HOST + "api/prodetail";                     //商品详细信息
    public static final String GoodsDetailsCollectionNetURL   =HOST + "api/colpro";                        //商品详情页收藏
    public static final String GoodsDetailsAddShopCarNetURL   =HOST + "api/addcar1";                       //商品详情页加入购物车
    /**
     * The list screens use these two routes, while collecting from a detail page goes through
     * ShopDetailsCollectionNetURL and GoodsDetailsCollectionNetURL instead.
     */
    public static final String CollectionShopListNetURL       =HOST + "api/user_store_list";               //收藏店铺列表数据
    public static final String CollectionGoodsListNetURL      =HOST + "api/memcolpro";                     //收藏商品列表数据
    public static final String ShopCarDataNetURL              =HOST + "api/mycar1";                        //购物车数据
    public static final String ShopCarMarketListNetURL        =HOST + "api/car_markets";                   //根据店铺id获取商圈列表
    public static final String ShopCarAccountNetURL           =HOST + "api/jiesuan3";                      //结算
    public static final String ShopCarDataDeleteNetURL        =HOST + "api/deletepro";                     //根据商品id删除商品
    public static final String MyAddressDataNetURL            =HOST + "api/addresslist";                   //获取用户收货地址
    public static final String MyAddressAddNetURL             =HOST + "api/addaddress";                    //增加用户收货地址
    public static final String MyAddressDeleteNetURL          =HOST + "api/deladdress";                    //删除用户收货地址
    /**
     * Not under api/order/, unlike MyOrderListNetURL and the other order routes below, so the two
     * order lookups are not interchangeable.
     */
    public static final String MyOrderNetURL                  =HOST + "api/new_order";                     //获取用户订单
    public static final String MyOrderStateNetURL             =HOST + "api/payStatus1";                    //支付成功后改变订单状态
    public static final String GetHouseNetURL                 =HOST + "api/gethouse";                      //获取楼盘
    public static final String HeadPageImageNetURL            =HOST + "api/banner";                        //获取首页广告图片
    public static final String HeadPageHotInformationNetURL   =HOST + "api/hotInformation";                //热点资讯
    public static final String HeadPageSearchNetURL           =HOST + "api/search";                        //首页搜索
    public static final String HeadPageRecommendNetURL        =HOST + "api/recommend_goods";               //首页智能推荐
    public static final String MyCouponNetURL                 =HOST + "api/user_coupon";                   //我的优惠券
    public static final String NotifyMessageNetURL            =HOST + "api/message";                       //消息
    public static final String MarketListNetURL               =HOST + "api/shop/markets";                  //获取店铺商圈地址
    /**
     * From here to MyOrderRefundNetURL, every order endpoint shares the api/order/ prefix.
     */
    public static final String MyOrderListNetURL              =HOST + "api/order/user_order_status";       //订单列表数据
    public static final String MyOrderInfoNetURL              =HOST + "api/order/user_orderInfo";          //单个订单详情
    public static final String MyOrderCommentNetURL           =HOST + "api/order/evaluate";                //订单评论
    public static final String MyOrderCancelNetURL            =HOST + "api/order/cancel_order";            //取消订单
    public static final String MyOrderRefundNetURL            =HOST + "api/order/member_refund";           //申请退款
    /**
     * Coupon data is spread over separate routes: this one, MyCouponNetURL, AllCouponNetURL and
     * ChangeCouponNetURL each name a different path.
     */
    public static final String PersonalNetURL                 =HOST + "api/getCouponIntergral";            //个人标签里面的优惠券数量，积分
    public static final String AllCouponNetURL                =HOST + "api/coupon";                        //全部优惠券
    public static final String ChangeCouponNetURL             =HOST + "api/intergralCoupon";               //积分改成优惠券
    /**
     * Price and sales sorting each have their own constant and path.
     */
    public static final String GoodsPriceSortNetURL           =HOST + "api/orderprice";                    //商品分类列表价格排序
    public static final String GoodsSaleSortNetURL            =HOST + "api/salesVolume";                   //商品分类列表销量排序
    public static final String GoodsCommentListNetURL         =HOST + "api/product_comment";               //商品评论列表数据
    public static final String RiderLocationNetURL            =HOST + "api/see_rider";                     //骑手位置
    public static final String GetTimeNetURL                  =HOST + "api/getTime";                       //获取服务器时间
    /**
     * Absolute link not built from HOST, so switching servers leaves it unchanged.
     */
    public static final String ShareURL                       ="http://www.wandoujia.com/apps/com.welvitro.fresh"; //分享下载地址
}
