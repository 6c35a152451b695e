/*
 * Common base for the app's activities. initVariables builds a BaseInteractor whose BasePresenter
 * reports back to this activity as the BaseView, so results arrive at onSuccess, onError and
 * onErrors. The class owns one progress dialog that the user cannot cancel, styles the action-bar
 * title, and performs sign-out. Subclasses that declare their own interactor field hide this one,
 * while the methods here keep using the inherited field.
 */
package io.networkd.presentation.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.networkd.R;
import io.networkd.background.receivers.OnStartReceiver;
import io.networkd.background.services.ProximityService;
import io.networkd.data.storage.remote.Models;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.Person;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.domain.vendor.layer.AtlasManager;
import io.networkd.presentation.listeners.BaseView;
import io.networkd.presentation.listeners.SnackbarView;
import io.networkd.presentation.presenters.BasePresenter;
import io.networkd.presentation.utils.TypefaceSpan;

import java.util.List;

public abstract class BaseActivity<E> extends AppCompatActivity implements BaseView<E>, SnackbarView {
	private ProgressDialog progressDialog;
	protected BaseInteractor<E> interactor;
	/**
	 * -1 means no options menu; the two-argument onCreate stores a menu resource here before the
	 * activity is created.
	 */
	private int menu = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		// Every activity starts with this title, and subclasses may overwrite it after
		// super.onCreate.
		setActivityTitle(getResources().getString(R.string.app_title_space), "Brandon_bld.otf");
	}


	public void onCreate(Bundle savedInstanceState, int menu) {
		this.menu = menu;
		// This calls AppCompatActivity.onCreate directly, so the setup of the one-argument
		// onCreate is repeated here.
		super.onCreate(savedInstanceState);
		initVariables();
		setActivityTitle(getResources().getString(R.string.app_title_space), "Brandon_bld.otf");
	}


	private void initVariables() {
		interactor = new BaseInteractor<>(new BasePresenter<>(this));
		/*** Creating progressDialog. */
		progressDialog = new ProgressDialog(this);
		// Since the dialog cannot be cancelled, it closes only through dismissProgressDialog or
		// onDestroy.
		progressDialog.setCancelable(false);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (this.menu != -1) {
			getMenuInflater().inflate(this.menu, menu);
		}
		return true;
	}


	@Override
	public void onSuccess(E response) {

	}


	@Override
	public void onError(String error) {

		dismissProgressDialog();
		showCenteredToast(error);
	}


	@Override
	public void onErrors(List<Models.Error> errors) {
		dismissProgressDialog();
		// Only a list of exactly one error is shown as a toast; with zero or several errors, only
		// the dialog is dismissed.
		if (errors.size() == 1) {
			onError(errors.get(0).getMessage());
		}
	}


	/*** Show android toast and center the text. */
	public void showCenteredToast(String msg) {

		final Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// If the toast has no message TextView, only the toast's own position is centred.
		if (v != null) {
			v.setGravity(Gravity.CENTER);
		}
		toast.show();
	}


	public ProgressDialog getProgressDialog() {

		// Each call resets the wait message. It returns null when the dialog has not been created
		// yet or when setting the message throws.
		ProgressDialog returnValue = null;
		try {
			if (progressDialog != null) {
				progressDialog.setMessage(getResources().getString(R.string.wait_message));
				returnValue = progressDialog;
			}
		} catch (Exception ex) {
		}
		return returnValue;
	}


	/*** Return if this device has Internet access. */
	public boolean isOnline() {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo() returns null when no network is active, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}


	/*** Set new activity title. */
	protected void setActivityTitle(String activityTitle, String font) {

		SpannableString s = new SpannableString(activityTitle);
		// The span runs from 0 to the length of the text, so the font applies to the whole title.
		s.setSpan(new TypefaceSpan(this, font), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(s);
			actionBar.setElevation(0);
		}
	}


	public void dismissProgressDialog() {

		Log.d("aapdl", "dismissProgressDialog");
		// Errors are logged and not rethrown, so callers may call this even when no dialog is
		// showing.
		try {
			if (getProgressDialog() != null) {
				getProgressDialog().dismiss();
			}
		} catch (Exception ex) {
			Log.e("aapdl", "DPD " + ex.toString());
		}
	}


	public void showProgressDialog() {

		Log.d("aapdl", "showProgressDialog");
		try {
			if (getProgressDialog() != null) {
				getProgressDialog().show();
			}
		} catch (Exception ex) {
			Log.e("aapdl", "SPD " + ex.toString());
		}
	}


	public void newClearIntent(Class cls) {

		Intent intent = new Intent(this, cls);
		// NEW_TASK with CLEAR_TASK empties the whole back stack, leaving the target as the only
		// activity; overridePendingTransition(0, 0) removes the switch animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}


	@Override
	protected void onDestroy() {

		try {

			// A dialog still showing when its activity is destroyed leaks its window, so it is
			// closed first.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	public View getContainerLayout() {
		return null;
	}


	@Override
	public void goToProfile(Person person) {
		/*** Setup person singleton. */
		PersonSingleton.getInstance().setPerson(person);
		/*** Start the FullUserProfileActivity. */
		startActivity(new Intent(getApplicationContext(), FullUserProfileActivity.class));
	}


	@Override
	public Type getType() {
		return Type.ACTIVITY;
	}


	public void setFirstTimeSignIn(String userid) {
		interactor.setFirstTimeSignIn(userid);
	}


	public boolean isFirstTimeSignIn(String userId) {
		return interactor.isFirstTimeSignIn(userId);
	}


	public void signOut() {

		// Order of sign-out: clear the stored users, stop ProximityService, disable
		// OnStartReceiver, detach the messaging listeners, then replace the whole task with
		// SignInActivity.
		interactor.clearUsers();
		dismissProgressDialog();
		ComponentName receiver = new ComponentName(getApplicationContext(), OnStartReceiver.class);
		PackageManager pm = getApplicationContext().getPackageManager();
		Intent serviceIntent = new Intent(this, ProximityService.class);
		// The stop request reaches the service as an extra on a start command; the key and value
		// must match what ProximityService reads.
		serviceIntent.putExtra("PROXIMITY_SERVICE.stopkey", "stop");
		startService(serviceIntent);
		// DONT_KILL_APP keeps the running process alive while the receiver is disabled.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		// properly deauthenticate device
		AtlasManager.getInstance().setAuthSync(false);
		AtlasManager.getInstance().registerNewMessageListener(null);
		AtlasManager.getInstance().registerNewConversationListener(null);
		// force user to SignIn activity
		newClearIntent(SignInActivity.class);
		finish();
	}
}
