/*
 * Connects the game to the GREE wallet and widget. greepayment reads the shop JSON in
 * Constance.greeShop, builds a one-item Payment in the static payment field, and posts a message
 * to greeHandler, which calls payment.request against the static activity. mHandler creates a
 * GreeWidget the first time it is used and then shows or hides it. Both handlers cast or use
 * activity, so they only work after onCreate has set it.
 */
package com.galberix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.valvoro.webgame.Constance;

import java.util.ArrayList;

import net.gree.asdk.api.GreeWidget;
import net.gree.asdk.api.wallet.Payment;
import net.gree.asdk.api.wallet.PaymentItem;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends com.valvoro.webgame.GameActivity{
	
	/**
	 * Set in onCreate and also read by Shell; it stays null until the first onCreate.
	 */
	public static Activity activity;
	/**
	 * Replaced on every greepayment call; greeHandler reads it only when the message is handled,
	 * so two calls within 500 ms both request the later payment.
	 */
	public static Payment payment;
	public GreeWidget widget;
	
	/*
    * 初始化需要用的的控件或变量
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       activity=this;
   }
   
   // 处理greehandler传回来的信息，弹出payment窗口
   public static Handler greeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only what 0 is handled, which is the value greepayment sends.
		if(msg.what==0)
		{
			// All three listener callbacks are empty, so the result of the request never reaches
			// the game.
			payment.request(activity, new Payment.PaymentListener(){
				@Override
				public void onSuccess(int responseCode, HeaderIterator headers, String paymentId) {
				}
				@Override
				public void onFailure(int responseCode, HeaderIterator headers, String paymentId,
						String response) {
				}
				@Override
				public void onCancel(int responseCode, HeaderIterator headers, String paymentId) {
				}
				
			});
		}
		}
	};	
	
	// 显示(what 1)或隐藏(what 2)游戏上的GREE挂件
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		GameActivity game = (GameActivity) activity;
		// The widget is created and added at the top right only on the first message; later
		// messages just change its visibility.
		if (game.widget == null) {
			game.widget = new GreeWidget(game);
			game.addContentView(game.widget, new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		// what 1 shows the widget; any other value, such as the 2 that Shell sends, hides it with
		// GONE.
		game.widget.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
		}
	};

	//向服务器发送支付成功请求
	public int verifyPayment(String data)
	{
		Payment.verify(data, new Payment.VerifyListener(){
			@Override
			public void onSuccess(int responseCode, HeaderIterator headers, String paymentId) {	
			}

			@Override
			public void onCancel(int responseCode, HeaderIterator headers, String paymentId) {
			}

			@Override
			public void onFailure(int responseCode, HeaderIterator headers, String paymentId,
					String response) {
			}});
		// Returns 0 at once, without waiting for the verification result.
		return 0;
	}
	
    public static void greepayment(String itemId) {
    	String callbackurl = null;
    	ArrayList<PaymentItem> paymentList = new ArrayList<PaymentItem>();
		try {
			String shop = "";

			// Expects keys shop (a JSON string that maps item id to a price string), callbackurl,
			// itemname, imgurl and desc; e.g. itemId "a.b.gem100" with shop {"a.b.gem100":"1.99"}
			// gives price 1.99.
			JSONObject greeJson = new JSONObject(Constance.greeShop);
			shop = greeJson.getString("shop");
			callbackurl = greeJson.getString("callbackurl");

			JSONObject shopjson = new JSONObject(shop);
			final Double price = Double.valueOf(shopjson.getString(itemId));

			// Takes the text after the last dot, "gem100" in the example; an id with no dot is
			// used whole, since lastIndexOf returns -1.
			String itemname = itemId.substring(itemId.lastIndexOf(".") + 1) + " " + greeJson.getString("itemname");
			int quantity = 1;
			String imageUrl = greeJson.getString("imgurl");
			String description = greeJson.getString("desc");

			final PaymentItem paymentItem = new PaymentItem(itemId, itemname,price, quantity);
			paymentItem.setImageUrl(imageUrl);
			paymentItem.setDescription(description);

			paymentList.add(paymentItem);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	   	payment = new Payment("GreePayment", paymentList);
	   	payment.setCallbackUrl(callbackurl);
		Message message = new Message();
	   	message.what = 0;
	   	// The request is sent 500 ms later on greeHandler's thread.
	   	greeHandler.sendMessageDelayed(message, 500);
	}
}
