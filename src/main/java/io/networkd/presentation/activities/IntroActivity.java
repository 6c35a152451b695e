/*
 * Runs the sign-up intro in two steps within one activity: onCreate adds the names header and
 * BasicInfoFragment, and onNext switches to the avatar header and UploadAvatarFragment. The
 * fragment reaches back through setBasicInfoView and updateNextButtonState. onStart reads
 * basicInfoView, so the fragment must have registered it by then. The avatarPage flag stops the
 * names step from running twice. savedInfo leaves for TabsActivity once the avatar step is done.
 */
package io.networkd.presentation.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import io.networkd.R;
import io.networkd.presentation.fragments.BasicInfoFragment;
import io.networkd.presentation.fragments.IntroFragment;
import io.networkd.presentation.fragments.UploadAvatarFragment;
import io.networkd.presentation.listeners.BasicInfoView;
import io.networkd.presentation.listeners.IntroView;

/**
 * The intro after sign-up: the names page, then the avatar page, whose upload ends in the tabs.
 */
public class IntroActivity extends BaseActivity implements IntroView {

	private BasicInfoView basicInfoView;
	private Button next;
	private boolean avatarPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		next = (Button) findViewById(R.id.intro_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.add(R.id.intro_header, IntroFragment.newInstance(IntroFragment.TYPE_NAME))
				.add(R.id.intro_content, new BasicInfoFragment())
				.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!avatarPage) {
			// The names' watchers run only on typing, so names already stored enable Next here.
			boolean valid = basicInfoView.isValidInfo();
			// Valid names get the accent colour and an enabled button; otherwise the button is
			// light grey (224, 224, 224) and disabled.
			updateNextButtonState(valid ? ContextCompat.getColor(this, R.color.colorAccent) : Color.rgb(224, 224, 224), valid);
		}
	}

	@Override
	public void setBasicInfoView(BasicInfoView basicInfoView) {
		this.basicInfoView = basicInfoView;
	}

	@Override
	public void updateNextButtonState(int color, boolean enabled) {
		next.setBackgroundColor(color);
		next.setEnabled(enabled);
	}

	@Override
	public void onNext() {
		// Next does nothing on the avatar page, and invalid names keep the names page even if the
		// button happens to be enabled.
		if (avatarPage || !basicInfoView.isValidInfo()) {
			return;
		}
		// The names are saved before the page switch, while the names fragment is still attached.
		basicInfoView.saveInfo();
		avatarPage = true;
		// The avatar page goes on by itself once the chosen photo is uploaded.
		next.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.intro_header, IntroFragment.newInstance(IntroFragment.TYPE_AVATAR))
				.replace(R.id.intro_content, new UploadAvatarFragment())
				.commit();
	}

	@Override
	public void savedInfo() {
		// Called after the avatar step has saved; leaves the intro for TabsActivity through
		// newClearIntent.
		newClearIntent(TabsActivity.class);
	}
}
