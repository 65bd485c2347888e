/*
 * Wraps the order endpoints used for purchases: listing products, creating an order, reading an
 * order back, and reporting or checking a finished Google purchase. Each method builds an
 * ApiRequest, sends it, and converts the "data" part of the JSON reply into a model object for the
 * DataCallback. A missing "data" value and a parse error are both reported as code -4. Transport
 * failures are forwarded with their own code and message. completeGoogleOrder and checkGoogleOrder
 * send identical parameters and differ only in path; both return the server's "checkState" as a
 * RetryCounter count.
 */
package com.sf.sdk.api2;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.RetryCounter;
import com.sf.sdk.api.ApiRequest;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关接口
 */
public class OrderApi {

    /**
     * Returns the product identifiers from the "data" array in array order. An empty array gives
     * an empty list, while a missing one gives -4.
     */
    public static void fetchProducts(final DataCallback<List<String>> callback) {

        // No parameters are sent; the endpoint path alone selects the product list.
        ApiRequest request = new ApiRequest.Builder("/order/products").build();
        request.get(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONArray array = json.optJSONArray("data");
                    if (array == null) {
                        callback.onFailed(-4, null);
                        return;
                    }

                    List<String> products = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        // Any element that getString rejects fails the whole list with -4.
                        String value = array.getString(i);
                        products.add(value);
                    }

                    callback.onSuccess(products);
                } catch (JSONException e) {
                    Logger2.error("SFSDK", "Create order failed." + " response parse failed with exception.", e);
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends every field of the order, plus the user id and device id, as request parameters and
     * returns the server-issued order id and product ids.
     */
    public static void createOrder(SFOrder order, String uuid, String googleAdId, final DataCallback<SFOrderResult> callback) {
        // The channel id sent with an order is always the literal "0", unlike RoleApi, which reads
        // it from SdkConfig.
        String channelId = "0";

        ApiRequest.Builder builder = new ApiRequest.Builder("/order/create");
        builder.addParam("uid", uuid);
        builder.addParam("channelID", channelId);
        builder.addParam("deviceID", googleAdId);
        // Numeric order fields are turned into strings with String.valueOf; string fields are
        // passed exactly as the order returns them.
        builder.addParam("payType", String.valueOf(order.getPayType()));
        builder.addParam("orderType", String.valueOf(order.getOrderType()));
        builder.addParam("cpOrderID", order.getCpOrderID());
        builder.addParam("extra", order.getExtra());
        builder.addParam("payNotifyUrl", order.getPayNotifyUrl());
        builder.addParam("price", String.valueOf(order.getPrice()));
        builder.addParam("currency", order.getCurrency());
        builder.addParam("productID", order.getProductID());
        builder.addParam("productName", order.getProductName());
        builder.addParam("productDesc", order.getProductDesc());
        builder.addParam("serverID", order.getServerID());
        builder.addParam("serverName", order.getServerName());
        builder.addParam("roleID", order.getRoleID());
        builder.addParam("roleName", order.getRoleName());
        builder.addParam("roleLevel", order.getRoleLevel());
        builder.addParam("vip", order.getVipLevel());

        ApiRequest request = builder.build();
        request.post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(-4, null);
                        return;
                    }

                    SFOrderResult orderResult = new SFOrderResult();
                    // orderID, productID and realProductID are required. If any is missing,
                    // getString throws and the caller gets -4.
                    orderResult.setOrderID(data.getString("orderID"));
                    orderResult.setProductID(data.getString("productID"));
                    orderResult.setRealProductID(data.getString("realProductID"));
                    // orderResult is optional; optString leaves it as an empty string when the
                    // server omits it.
                    orderResult.setOrderResult(data.optString("orderResult"));

                    callback.onSuccess(orderResult);
                } catch (JSONException e) {
                    Logger2.error("SFSDK", "Create order failed." + " response parse failed with exception.", e);
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Transport or server errors keep their original code and message, so callers can
                // tell them apart from the -4 parse case.
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * POSTs the user id and order id, then rebuilds an SFOrder from the reply and attaches an
     * SFOrderResult built from local values.
     */
    public static void fetchOrderDetails(String uuid, final String orderId, final DataCallback<SFOrder> callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder("/order/details");
        builder.addParam("uid", uuid);
        builder.addParam("orderID", orderId);

        ApiRequest request = builder.build();
        request.post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(-4, null);
                        return;
                    }

                    SFOrder order = new SFOrder(data);
                    SFOrderResult orderResult = new SFOrderResult();
                    // The result's order id comes from the argument, not the reply. realProductID
                    // is filled with the order's productID, so both product fields are equal here.
                    orderResult.setOrderID(orderId);
                    orderResult.setProductID(order.getProductID());
                    orderResult.setRealProductID(order.getProductID());
                    order.setOrderResult(orderResult);

                    callback.onSuccess(order);
                } catch (Exception e) {
                    Logger2.error("SFSDK", "Query order details failed." + " response parse failed with exception.", e);
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Reports a finished Google purchase to the server together with its purchase token and
     * platform order id.
     */
    public static void completeGoogleOrder(String uuid,
                                    String orderID,
                                    String realProductID,
                                    String platformOrderID,
                                    String purchaseToken,
                                    final DataCallback<RetryCounter> callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder("/order/complete/google");
        builder.addParam("uid", uuid);
        builder.addParam("orderID", orderID);
        builder.addParam("realProductID", realProductID);
        builder.addParam("purchaseToken", purchaseToken);
        builder.addParam("platformOrderID", platformOrderID);

        ApiRequest apiRequest = builder.build();
        apiRequest.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(-4, null);
                        return;
                    }

                    RetryCounter retryCounter = new RetryCounter();
                    // checkState is required and read as an int; a missing or non-numeric value
                    // gives -4 instead of a counter.
                    retryCounter.setCount(data.getInt("checkState"));
                    callback.onSuccess(retryCounter);
                } catch (JSONException e) {
                    Logger2.error("SFSDK", "Complete order failed." + " response parse failed with exception.", e);
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the same parameters as completeGoogleOrder to the check path and parses the reply the
     * same way.
     */
    public static void checkGoogleOrder(String uuid,
                                 String orderID,
                                 String realProductID,
                                 String platformOrderID,
                                 String purchaseToken,
                                 final DataCallback<RetryCounter> callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder("/order/complete/google/check");
        builder.addParam("uid", uuid);
        builder.addParam("orderID", orderID);
        builder.addParam("realProductID", realProductID);
        builder.addParam("purchaseToken", purchaseToken);
        builder.addParam("platformOrderID", platformOrderID);

        ApiRequest apiRequest = builder.build();
        apiRequest.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(-4, null);
                        return;
                    }

                    RetryCounter retryCounter = new RetryCounter();
                    // The server's checkState becomes the counter value unchanged, with no range
                    // check here.
                    retryCounter.setCount(data.getInt("checkState"));
                    callback.onSuccess(retryCounter);
                } catch (JSONException e) {
                    Logger2.error("SFSDK", "Complete order check failed." + " response parse failed with exception.", e);
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }
}
