// Stand-in for the ZalteRen ad view (not available here): it shows no ad.
package jp.zalteren.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ZalterenView extends View {
	public ZalterenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
