/*
 * Contract a payment plugin must implement to be registered with PaymentManager, which drives
 * purchases through it.
 */
package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.plugins.Plugin;

import java.util.List;

public interface PayComponent extends Plugin {

    boolean isPaying();

    void resumePurchases(Activity activity);

    void launchPayment(Activity activity, SFOrder sfOrder);

    void queryProducts(List<String> productIDList);

    void release();

}
