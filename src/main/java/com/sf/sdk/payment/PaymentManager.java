/*
 * Routes SDK payments to the one registered PayComponent plugin. pay first asks the order API to
 * create a server order while a loading dialog shows. On success, a posted task stores the result
 * on the order and hands the order to the component. Order-creation failures and the outcome
 * methods are forwarded to SdkManager through posted tasks. The paying flag, together with the
 * component's own isPaying, rejects a second payment until the first has been handed off or has
 * failed. Activity start and resume let the component resume pending purchases, and resume acts
 * only after start has been seen once.
 */
package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.OrderApi;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.plugins.PluginInfo;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.util2.UiUtil;

import java.util.List;

public class PaymentManager {
    private static PaymentManager instance = null;
    private ProgressDialog loadingDialog;
    /**
     * Package-visible and volatile. It is set in pay and cleared inside tasks posted through
     * UiUtil.
     */
    volatile boolean paying;
    PayComponent payComponent;
    private ParamMap pluginParams;
    /**
     * Set by the first onActivityStart; until then, onActivityResume does nothing.
     */
    private volatile boolean started;

    private PaymentManager() {
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    private void showLoadingDialog(Activity activity) {
        if (activity != null) {
            // No dialog is attached to a finishing or destroyed activity. In that case no new
            // dialog is created, and loadingDialog keeps its previous value.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.show();
            }
        }
    }

    final void dismissDialog() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            // The reference is cleared even when the dialog was already hidden. Exceptions from
            // dismiss are swallowed.
            loadingDialog = null;
        } catch (Exception e) {
        }
    }

    public void onPaymentFailed(final int code, final String message) {
        Logger2.error("SFSDK", "Sdk payment failed. code:" + code + "; message:" + message);
        // Both outcome methods log right away but notify SdkManager from a posted task.
        UiUtil.postTask(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().notifyPaymentFailed(code, message);
            }
        });
    }

    public void onPaymentSuccess(final SFOrder order) {
        Logger2.debug("SFSDK", "Sdk payment successful. The order id:" + order.getOrderResult().getOrderID());
        UiUtil.postTask(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().notifyPaymentSuccess(order);
            }
        });
    }

    public void onActivityResume(Activity currentActivity) {
        if (!started) {
            return;
        }
        resumeComponent(currentActivity);
    }

    public void onActivityStart(Activity activity) {
        try {
            // Setting started before resuming lets later onActivityResume calls reach the
            // component.
            started = true;
            resumeComponent(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeComponent(Activity activity) {
        try {
            // With no registered component this throws NullPointerException, which is caught and
            // printed like any other failure.
            payComponent.resumePurchases(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pay(final Activity activity, final SFOrder order, SFUser user) {
        try {
            if (payComponent == null) {
                Logger2.error("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return;
            }
            // Either flag blocks the new payment: paying covers order creation, and isPaying
            // covers the component's own flow. The user gets a toast instead.
            if (payComponent.isPaying() || paying) {
                Logger2.info("SFSDK", "Paying or creating an order now, just ignore this payment for product id:" + order.getProductID());
                UiUtil.showToastByKey(activity, "R.string.sf_paying_tip");
                return;
            }
            // Set before the dialog and the order request, so a second pay call during the request
            // is rejected.
            paying = true;
            showLoadingDialog(activity);
            OrderApi.createOrder(order, user.getUid(), DeviceInfo.getDeviceId(), new DataCallback<SFOrderResult>() {
                @Override
                public void onSuccess(final SFOrderResult orderResult) {
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // The server result is set before analytics and launchPayment see the
                            // order.
                            order.setOrderResult(orderResult);

                            AnalyticsManager.getInstance().notifyPurchaseBegin(order);

                            // 然后再拉起支付。
                            if (payComponent == null) {
                                Logger2.error("SFSDK", "The currentPayComponent is null. Internal error.");
                                paying = false;
                                // 不应该走到这里，因为上面已经判断过。
                                SdkManager.getInstance().notifyPaymentFailed(1, "The currentPayComponent is null. Internal error.");
                                return;
                            }

                            payComponent.launchPayment(activity, order);
                            // paying is cleared only after launchPayment returns.
                            paying = false;
                        }
                    });

                }

                @Override
                public void onFailed(final int code, final String message) {
                    Logger2.error("SFSDK", "Payment failed, failed to create order. code:" + code + ", message:" + message);
                    // Cleared by the posted task once it has dismissed this payment's dialog, so a
                    // new payment cannot start before and lose its own dialog to that dismiss.
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            paying = false;
                            SdkManager.getInstance().notifyPaymentFailed(code, message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A synchronous exception, such as one from a null user, undoes the flag and the
            // dialog. No failure is reported to SdkManager in this path.
            dismissDialog();
            paying = false;
            Logger2.error("SFSDK", "Payment failed, failed to create order. message:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void registerPlugin(PluginInfo info) {
        if (info == null || info.getPlugin() == null) {
            Logger2.info("SFSDK", "Failed to register payment plugin, the plugin is null");
            return;
        }
        if (!(info.getPlugin() instanceof PayComponent)) {
            Logger2.info("SFSDK", "Failed to register payment plugin, the plugin is not implement IPayment");
            return;
        }
        // A later valid registration replaces the current component and params.
        payComponent = (PayComponent) info.getPlugin();
        pluginParams = info.getParams();
    }

    public void queryProducts(List<String> productIDList) {
        try {
            // Like release, this throws NullPointerException when no component is registered, and
            // the exception is only printed.
            payComponent.queryProducts(productIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            payComponent.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
