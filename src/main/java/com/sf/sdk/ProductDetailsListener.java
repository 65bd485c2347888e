package com.sf.sdk;

import com.sf.sdk.data.SFProductDetails;

import java.util.List;

/**
 * 商品详情查询结果回调接口。
 *
 * <p>调用方通过 {@link SdkBridge#queryProducts(ProductDetailsListener)} 传入此回调。</p>
 */
public interface ProductDetailsListener {

    /**
     * 商品查询完成回调。
     *
     * @param products 商品详情列表
     */
    void onProductsLoaded(List<SFProductDetails> products);
}
