// Stand-in for the GREE platform SDK's widget: a plain placeholder, one solid shape with the word GREE.
package net.gree.asdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class GreeWidget extends TextView {
	public GreeWidget(Context context) {
		super(context);
		setText("GREE");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x2E, 0x9E, 0x3E));
		setGravity(Gravity.CENTER);
		setPadding(24, 12, 24, 12);
	}
}
