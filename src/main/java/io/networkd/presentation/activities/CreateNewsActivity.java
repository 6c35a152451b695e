/*
 * Publishes a news item from the title and body fields through CreateNewsInteractor, with a
 * progress dialog until the presenter answers. onSavedNews stores the returned news locally and
 * only then sets result 12 and finishes, so the feed reloads after the local copy exists.
 */
package io.networkd.presentation.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.networkd.R;
import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.models.News;
import io.networkd.presentation.listeners.CreateNewsView;
import io.networkd.presentation.presenters.CreateNewsPresenter;

/**
 * Writes a news item; once saved, the feed is told to reload (result 12).
 */
public class CreateNewsActivity extends BaseActivity implements CreateNewsView {

	private TextView title;
	private TextView body;
	/**
	 * Hides the BaseActivity interactor field; this screen only saves news.
	 */
	private CreateNewsInteractor interactor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_news);
		title = (TextView) findViewById(R.id.activity_create_news_title);
		body = (TextView) findViewById(R.id.activity_create_news_body);
		interactor = new CreateNewsInteractor(new CreateNewsPresenter(this));

		findViewById(R.id.activity_create_news_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				// Field text is sent as typed; any checks are left to the interactor.
				interactor.saveNews(title.getText().toString(), body.getText().toString());
			}
		});
	}


	@Override
	public void onSavedNews(News news) {
		dismissProgressDialog();
		// The server's copy is stored so the feed finds it when it reloads.
		interactor.saveUpdatedNews(news);
		setResult(12);
		finish();
	}
}
