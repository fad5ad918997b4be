package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

/**
 * 关于界面
 */
public class IvpAboutActivity extends BaseActivity2 {
	private TextView versionView;
	private TextView copyrightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ivp_common_activity_about);
		setTitle(R.string.imi_about_title);
		
		versionView = (TextView) findViewById(R.id.tv_version);
		versionView.setText(SystemUtils.getAppVersionName(this));
		
		copyrightView = (TextView) findViewById(R.id.tv_copyright);
		if(ProtocolUtils.fromType == 1170) {  //不显示最底部的网址
			// INVISIBLE hides the text but keeps its space in the layout.
			copyrightView.setVisibility(View.INVISIBLE);
		} else {
			// A divide value below 2 uses the first address string, and 2 or more uses the second.
			if(ProtocolUtils.getDivide(this)<2){
				copyrightView.setText(getString(R.string.imi_about_copyright, getString(R.string.imi_quavevo_netaddress)));
			} else {
				copyrightView.setText(getString(R.string.imi_about_copyright, getString(R.string.imi_quavevo_netaddress_2)));
			}
		}
		
	}
}
