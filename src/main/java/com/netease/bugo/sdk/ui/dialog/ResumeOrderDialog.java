/*
 * Shows a dialog that cannot be cancelled, about an order still in progress, with product type,
 * name, payment method and price, and reports the user's choice to a Lua callback. newInstance
 * puts the texts and the key of a Core-stored LuaCallback into the fragment arguments. onCreate
 * reads them back, takes the callback from Core and registers the dialog with Core's UI under vid
 * as a PageHost until onDestroyView. Either button dismisses the dialog and then invokes the
 * callback, with 1 for closing the order or 0 for resuming payment.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.PageHost;
import com.netease.bugo.sdk.util.ActivityHelper;

import org.keplerproject.luajava.LuaObject;

public class ResumeOrderDialog extends DialogFragment implements PageHost {

    private String productType;
    private String productName;
    private String payMethod;
    private String price;
    private Core.LuaCallback luaCallback;
    private String vid;


    public static ResumeOrderDialog newInstance(LuaObject callback,
                                                Object target,
                                                String vid,
                                                String productType,
                                                String productName,
                                                String payMethod,
                                                String price) {
        ResumeOrderDialog fragment = new ResumeOrderDialog();
        // The back key and outside touches do not dismiss it, so only the two buttons or close end
        // it.
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("productType", productType);
        args.putString("productName", productName);
        args.putString("payMethod", payMethod);
        args.putString("price", price);
        //save lua reference
        Core.LuaCallback luaCallback = new Core.LuaCallback(target, callback);
        // Only the key is stored in the arguments; the callback stays in Core until onCreate
        // passes the key to takeRef.
        args.putString("luaCallback", Core.getInstance().storeRef(luaCallback));
        args.putString("vid", vid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(getActivity());

        Bundle args = getArguments();
        // Without arguments every field stays null, luaCallback included, so the buttons only
        // dismiss.
        if (args != null) {
            productType = args.getString("productType", null);
            productName = args.getString("productName", null);
            payMethod = args.getString("payMethod", null);
            price = args.getString("price", null);
            // Null when Core holds nothing under the key; the click handlers check for that.
            luaCallback = (Core.LuaCallback) Core.getInstance().takeRef(args.getString("luaCallback"));
            vid = args.getString("vid", null);
        }

        // Registration is skipped when Core has no UI object, and onDestroyView makes the same
        // check before removing.
        if (Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().addView(vid, this);
        }
    }

    @Override
    public void onDestroyView() {
        if (Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().removeView(vid, this);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 使用 Builder 类来简单快捷地构造 dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.bugo_dialog_resume_order, null);



        builder.setView(layout);
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        TextView productType = (TextView) layout.findViewById(R.id.product_type);
        TextView productName = (TextView) layout.findViewById(R.id.product_name);
        TextView payMethod = (TextView) layout.findViewById(R.id.pay_method);
        TextView price = (TextView) layout.findViewById(R.id.pay_price);
        TextView closeOrder = (TextView) layout.findViewById(R.id.dialog_left_btn);
        TextView resumePay = (TextView) layout.findViewById(R.id.dialog_right_btn);

        title.setText("你有一个进行中的订单");
        // The this. prefix reads the fields filled in onCreate, which the local TextViews of the
        // same names shadow.
        productType.setText(this.productType);
        productName.setText(this.productName);
        payMethod.setText(this.payMethod);
        price.setText(this.price);

        closeOrder.setText("关闭订单");

        closeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-loss variant keeps a click that arrives after the host saved its state
                // from throwing.
                dismissAllowingStateLoss();
                if (luaCallback != null) {
                    // 1 tells Lua the order is to be closed.
                    luaCallback.invoke(new Object[]{1});
                }
            }
        });
        resumePay.setText("继续支付");
        resumePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();

                if (luaCallback != null) {
                    // 0 tells Lua to continue payment.
                    luaCallback.invoke(new Object[]{0});
                }
            }
        });
        return 
                builder.create();
    }

    /**
     * The PageHost loading, event and back calls have no effect on this dialog.
     */
    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void closeLoading() {

    }

    @Override
    public void sendEvent(String ev, String data) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void close() {
        // Lets Core's UI dismiss the dialog through the PageHost interface, with the same
        // state-loss handling as the buttons.
        dismissAllowingStateLoss();
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
