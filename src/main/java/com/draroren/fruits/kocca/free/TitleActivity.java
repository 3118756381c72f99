package com.draroren.fruits.kocca.free;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draroren.fruits.data.UserData;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.profile.GvProfileData;

/**
 * The title screen every screen returns to (LogoActivity, MainActivity, GameActivity,
 * ItemChargeOfflineActivity). It is the game's hub: GvActivity sends the profile, checks the
 * news and push registration, and ends the process when this screen is destroyed, so it stays
 * under the other screens (singleTask) and only the back key closes it.
 */
public class TitleActivity extends GvActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button btnFacebookLogin = (Button)findViewById(R.id.btn_facebook_login);
		Button btnPlayOffline = (Button)findViewById(R.id.playOffline);
		TextView tvVersion = (TextView)findViewById(R.id.versionText);

		btnFacebookLogin.setOnClickListener(mClickListener);
		btnPlayOffline.setOnClickListener(mClickListener);

		// btnConfig: the settings (tutorial, push, logout) belong to the signed-in main screen's
		// config button; the title's button gets no action of its own.

		try
		{
			String szVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText("Ver " + (szVersion == null ? "" : szVersion));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_facebook_login:
				{
					UserData.nGameMode = UserData.GAME_MODE_FACEBOOK;

					Intent intent = new Intent(TitleActivity.this, MainActivity.class);
					intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
					startActivity(intent);
					break;
				}
				case R.id.playOffline:
				{
					UserData.nGameMode = UserData.GAME_MODE_PLAYOFFLINE;

					Intent intent = new Intent(TitleActivity.this, ItemChargeOfflineActivity.class);
					intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
					startActivity(intent);
					break;
				}
				default:
					break;
			}
		}
	};
}
