/*
 * Puts the link extra in place before WebActivity.onCreate reads it, so the account service's
 * registration page loads.
 */
package com.pelsalor.livetv;

import android.os.Bundle;

/**
 * 加入会员：以网页显示帐号服务的注册页
 */
public class RegisterActivity extends WebActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("link", "http://pass.emome.net");
		super.onCreate(savedInstanceState);
	}
}
