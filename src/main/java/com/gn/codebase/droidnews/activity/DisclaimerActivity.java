/*
 * Shows the disclaimer screen, installing the layout's toolbar as the action bar and setting the
 * title from a string resource.
 */
package com.gn.codebase.droidnews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.droidnews.R;

public class DisclaimerActivity extends AppCompatActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_disclaimer);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		setTitle(DisclaimerActivity.this.getString(R.string.disclaimer_title));
		
	}
}
