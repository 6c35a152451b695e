/*
 * Base for activities that sign the user into the messaging layer through the interactor inherited
 * from BaseActivity. If already authenticated, it opens TabsActivity and finishes. Otherwise it
 * calls the subclass's onAuthenticated on success, or clears the stored users and toasts the
 * error. Every path dismisses the progress dialog.
 */
package io.networkd.presentation.activities;

import android.content.Intent;

import io.networkd.domain.models.User;
import io.networkd.domain.vendor.layer.AtlasManager;

public abstract class AtlasActivity<E> extends BaseActivity<E> {


	protected void layerAuthentication(User user) {

		// Already authenticated: go straight on, without authenticating again.
		if (interactor.isLayerAuthenticated()) {
			dismissProgressDialog();
			goToActivity(TabsActivity.class);
			return;
		}
		interactor.authenticateLayer(user, new AtlasManager.Callback() {
			@Override
			public void onSuccessAtlasOperation(int type, String message) {
				dismissProgressDialog();
				onAuthenticated();
			}
			@Override
			public void onError(String error) {
				dismissProgressDialog();
				// Clearing the users on a failed login leaves no half-signed-in account behind.
				interactor.clearUsers();
				showCenteredToast(error);
			}
		});
	}


	protected boolean userHasBasicInfo() {
		return interactor.userHasBasicInfo();
	}


	protected void goToActivity(Class cls) {
		Intent intent = new Intent(this, cls);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and drops the
		// activities above it, and finish() removes this one as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}


	public abstract void onAuthenticated();


	protected void deauthenticateLayer() {

		interactor.deauthenticateLayer(new AtlasManager.Callback() {
			@Override
			public void onSuccessAtlasOperation(int type, String message) {
				dismissProgressDialog();
			}
			@Override
			public void onError(String error) {
				dismissProgressDialog();
				showCenteredToast(error);
			}
		});
	}
}
