// Stand-in for the GREE platform SDK's billing (not rebuilt): it answers unpaid (cancel, or failure for a verify)
// unless a test's own call to setPaid says paid; each request says what it asked for in lastRequest and the log.
package net.gree.asdk.api.wallet;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import org.apache.http.HeaderIterator;

public class Payment {
	public interface PaymentListener {
		void onSuccess(int responseCode, HeaderIterator headers, String paymentId);
		void onFailure(int responseCode, HeaderIterator headers, String paymentId, String response);
		void onCancel(int responseCode, HeaderIterator headers, String paymentId);
	}

	public interface VerifyListener {
		void onSuccess(int responseCode, HeaderIterator headers, String paymentId);
		void onFailure(int responseCode, HeaderIterator headers, String paymentId, String response);
		void onCancel(int responseCode, HeaderIterator headers, String paymentId);
	}

	public static String lastRequest;
	private static boolean paid;
	private static int count;

	private final String message;
	private final List<PaymentItem> items;
	private String callbackUrl;

	public Payment(String message, List<PaymentItem> items) {
		this.message = message;
		this.items = items;
	}

	public static void setPaid(boolean paidForTest) {
		paid = paidForTest;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	/**
	 * Answers at once with no payment screen; the GREE SDK shows its payment dialog before calling
	 * the listener.
	 */
	public void request(Activity activity, PaymentListener listener) {
		String paymentId = "payment-" + (++count);
		lastRequest = paymentId + " " + message + " " + items + " callback " + callbackUrl + (paid ? ": paid" : ": unpaid");
		Log.i("GreePayment", "request " + lastRequest);
		if (paid) {
			listener.onSuccess(200, null, paymentId);
		} else {
			listener.onCancel(0, null, paymentId);
		}
	}

	public static void verify(String paymentId, VerifyListener listener) {
		Log.i("GreePayment", "verify " + paymentId + (paid ? ": paid" : ": unpaid"));
		if (paid) {
			listener.onSuccess(200, null, paymentId);
		} else {
			listener.onFailure(402, null, paymentId, "unpaid");
		}
	}
}
