package com.gn.codebase.droidnews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.droidnews.AppResources;

public class DisclaimerActivity extends AppCompatActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(AppResources.LayoutRes.activity_disclaimer);
		
		Toolbar toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
		setSupportActionBar(toolbar);
		
		setTitle(DisclaimerActivity.this.getString(AppResources.StringRes.disclaimer_title));
		
	}
}
