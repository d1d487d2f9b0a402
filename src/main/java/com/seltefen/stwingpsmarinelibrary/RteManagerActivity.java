/*
 * Copies the route GUID, active GUID, distance units, position format and position validity from
 * the launching intent into fragment arguments. Missing units default to the KM and M codes, the
 * format to 0 and validity to true. The route manager fragment is added only when no fragment
 * tagged "rteMgrFragment" exists, so a recreated activity keeps the restored fragment instead of
 * stacking a second one.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltefen.fragments.RteManagerFragment;
import com.seltefen.util.UnitConverter;

/** Hosts the route manager fragment. */
public class RteManagerActivity extends FragmentActivity {
	private boolean twoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views
		// pick it up.
		setTheme(R.style.AppBaseTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rte_manager);
		// True only when the inflated layout contains the route info container.
		twoPane = (findViewById(R.id.fragments_RteInfo) != null);

		Intent intent = getIntent();
		String rteGuid = intent.getStringExtra("RteGUID");
		String activeGuid = intent.getStringExtra("ActiveGUID");
		int unitLarge = intent.getIntExtra("UnitDistLarge", UnitConverter.Unit.KM.getCode());
		int unitSmall = intent.getIntExtra("UnitDistSmall", UnitConverter.Unit.M.getCode());
		int posFormat = intent.getIntExtra("PosFormat", 0);
		boolean posValid = intent.getBooleanExtra("PosValid", true);

		Bundle args = new Bundle();
		args.putString("RteGUID", rteGuid);
		args.putString("ActiveGUID", activeGuid);
		args.putInt("UnitDistLarge", unitLarge);
		args.putInt("UnitDistSmall", unitSmall);
		args.putInt("PosFormat", posFormat);
		args.putBoolean("PosValid", posValid);

		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("rteMgrFragment");
		// On recreation the fragment manager has already restored the fragment with its arguments,
		// so the newly built args are discarded.
		if (fragment == null) {
			fragment = new RteManagerFragment();
			fragment.setArguments(args);
			
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.rteManager_Fragment, fragment, "rteMgrFragment");
			ft.commit();
		}
	}


}
