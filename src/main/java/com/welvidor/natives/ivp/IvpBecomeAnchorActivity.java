/*
 * Shows the information page for becoming a contracted anchor, rendering the HTML-formatted string
 * resource as styled text.
 */
package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.widget.ClearEditText;

/**
 * 成为签约主播说明页
 */
public class IvpBecomeAnchorActivity extends BaseActivity2 {

	private static final String TAG = "IvpFeedbackActivity";
	private ClearEditText inputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ivp_common_activity_become_anchor);
		setTitle(R.string.imi_found_become_anchor);
		
		TextView textView = (TextView) findViewById(R.id.tv_text);
		String textInfo = getString(R.string.imi_become_anchor_text);
		// Html.fromHtml turns tags in the string into styled spans instead of showing them
		// literally.
		textView.setText(Html.fromHtml("<html><body>" + textInfo + "</body></html>")); //支持html样式字符串

	}
}
