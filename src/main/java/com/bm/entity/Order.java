package com.bm.entity;

import java.io.Serializable;

/**
 * Order as received for display; nearly every value, even amounts and times, is kept as a String.
 */
public class Order implements Serializable {
    /**
     * Fixed serial id so copies passed between screens stay compatible when fields change.
     */
    private static final long serialVersionUID = 2338764759714470125L;

    public String orderId;//订单ID

    public String evalsellerStatus;//订单卖家评价 1.

    public String evalsellerTime;//订单卖家评价时间 1.

    public String evaluationStatus;//评价状态 1.

    public String evaluationTime;//评价时间 1.

    public String xianshiExplain;//限时折扣信息 1.

    public String xianshiId;//限时折扣编号 1.

    public String mansongExplain;//满即送信息 1.

    public String mansongId;//满即送商品 1.

    public String bundlingExplain;//搭配套餐信息 1.

    public String bundlingId;//搭配套餐编号 1.

    public String deliverExplain;//货运说明 1.

    public String daddressId;//	收货人地址ID 1.

    /**
     * payment_name, paymentName and paymentCode all carry a payment method; keep them in step when
     * filling an order.
     */
    public String payment_name;//	支付方式 1.

    public String orderPointscount;//	订单赠送积分 1.

    public String finnshedTime;//	完成时间 1.

    public String buyerName;//	买家姓名 1.

    public String buyerEmail;//	买家电子邮箱 1.

    public String voucherId;//	代金券ID 1.

    /**
     * addTime is the only int time; the other times are Strings.
     */
    public int addTime;//生成时间 1.

    public String orderFrom;//订单来源 1.

    public String returnNum;//退货信息 1.

    /**
     * Images for each goods entry of the order; may be null when none are given.
     */
    public String[] listGoodsImg;//商品图片列表 1.

    public String orderSn;//订单号 1.

    public String goodsName;//商品名称 1.

    public String refundAmount;//退款金额 1.

    public String discount;//折扣金额 1.

    public String shippingFee;//物流费 1.

    public String goodsAmount;//商品总金额 1.

    public String orderAmount;//订单总金额 1.

    public String voucherPrice;//代金券面额 1.

    public String voucherCode;//代金券编号 1.

    public String orderMessage;//订单留言信息 1.

    public int paymentId;//	支付标识 1.

    public String paymentName;//	支付方式 1.

    public String orderType;//订单类型 1.

    public String refundState;//退款状态 1.

    public String returnState;//退货状态 1.

    public String orderState;//	订单状态 1

    public String paymentCode;//	支付方式 1.

    public String shippingCode;//	物流单号 1.

    public String shippingName;//	物流名称

    public String shippingExpressId;//	物流公司 1.

    public String groupId;//	拼团代售团队ID 1.

    public String groupCount;//	分享或发起当前拼团商品人数 1.

    public String buyerId;//	买家用户ID 1.

    public String sellerId;//	卖家用户ID 1.

    public String storeId;//商店ID 1.

    public String storeName;//	商店名称 1.

    public String invoice;//	发票 1.

    public String paymentTime;//	支付时间,支付宝返回交易 1.

    public String outPaymentCode;//	商户订单号 1.

    public String outSn;//	支付接口交易号 1.

    public String payMessage;//	支付留言 1.

    public String source;//	订单来源 1.

    public String shippingTime;//	发货时间 1.

    public String paymentDirect;//	付款方式 1.


}
