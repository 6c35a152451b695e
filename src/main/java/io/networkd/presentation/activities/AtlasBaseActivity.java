/*
 * On every resume, reconnects the LayerClient shared through AtlasManager: it connects if the
 * client is already authenticated, starts authentication otherwise, and does nothing when there is
 * no client yet.
 */
package io.networkd.presentation.activities;

import com.calroto.sdk.LayerClient;
import com.squareup.picasso.Picasso;

import io.networkd.domain.vendor.layer.AtlasManager;

public abstract class AtlasBaseActivity<E> extends BaseActivity<E> {


	@Override
	protected void onResume() {
		super.onResume();

		LayerClient client = AtlasManager.getLayerClient();

		if (client != null) {
			if (client.isAuthenticated()) {
				client.connect();
			} else {
				client.authenticate();
			}
		}
	}


	protected LayerClient getLayerClient() {
		return AtlasManager.getLayerClient();
	}


	protected Picasso getPicasso() {
		return AtlasManager.getPicasso();
	}
}
