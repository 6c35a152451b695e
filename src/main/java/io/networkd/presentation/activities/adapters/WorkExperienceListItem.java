/*
 * Builds one row view for a single work-experience entry: it inflates a layout, finds its child
 * views through a holder, and fills in title, company, date range and duration. The context, entry
 * and presenter are fixed when the object is built, and getView inflates a fresh view on every
 * call with no recycling. When the presenter is null, the edit icon is hidden and the row is
 * read-only.
 */
package io.networkd.presentation.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.presenters.UserProfilePresenter;
import io.networkd.presentation.utils.ImageUtils;

public class WorkExperienceListItem<E> {

	private Context context;
	private WorkExperience workExperience;
	private LayoutInflater inflater;
	private UserProfilePresenter<E> presenter;
	ImageLoader imageLoader;

	public WorkExperienceListItem(Context context, WorkExperience workExperience,UserProfilePresenter<E> presenter) {
		this.context = context;
		this.workExperience =  workExperience;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.presenter = presenter;
		imageLoader = ImageUtils.getImageLoader(this.context);
	}

	/**
	 * The position is used only for the edit callback, so the presenter can tell which entry was
	 * tapped.
	 */
	public View getView(int position) {

		// Inflating with a null parent gives a detached view whose root layout params are not
		// resolved against any container.
		View workExperienceListItem = inflater.inflate(R.layout.work_experience_list_item, null);

		WorkExperienceViewHolder viewHolder = new WorkExperienceViewHolder(workExperienceListItem);

		viewHolder.title.setText(workExperience.getTitle());

		viewHolder.company.setText(workExperience.getCompany());
		setField(workExperience.getDateFromShortText(), viewHolder.from);

		// For a current job, the end slot shows a localized "currently" string instead of the end
		// date.
		if (!workExperience.isCurrentlyHere()) {
			setField(workExperience.getDateToShortText(), viewHolder.to);
		} else {
			viewHolder.to.setText(context.getString(R.string.work_experience_list_item_currently));
		}

		// The separator is hidden when the raw start date is null or empty, which keeps a bare
		// separator from showing before the end text.
		if (workExperience.getDateFrom() == null || workExperience.getDateFrom().isEmpty()) {
			viewHolder.separator.setVisibility(View.GONE);
		}

		String time = workExperience.getTime();

		// Both visibility states are set here, so a null time hides the separator and the time
		// view together.
		if (time != null) {
			viewHolder.separatorTime.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.time.setText(time);
		} else {
			viewHolder.separatorTime.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.GONE);
		}

		if (presenter != null) {
			viewHolder.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					presenter.onEditWorkExperience(position);
				}
			});
		}
		else {
			viewHolder.edit.setVisibility(View.GONE);
		}

		// The logo loads only when a URL exists, with a building icon as the default image in the
		// loader options; otherwise the layout's own image stays.
		if (workExperience.getCompanyLogo() != null) {
			imageLoader.displayImage(workExperience.getCompanyLogo(), viewHolder.logo, ImageUtils.
					getDefaultOptions(R.mipmap.ic_company_building), ImageUtils.getImageLoadingListener(viewHolder.logo, false));
		}

		return workExperienceListItem;

	}

	/**
	 * Shows the field, or hides its view when the field is null or empty. The first data element,
	 * if given, becomes a label prefix: data "From" with field "2019" gives "From: 2019". Any
	 * further elements are ignored.
	 */
	private void setField(String field, TextView fieldGui, String ... data) {
		if (field != null && !field.isEmpty()) {
			if (data.length == 0) {
				fieldGui.setText(field);
			} else {
				fieldGui.setText(data[0] + ": " + field);
			}
		} else {
			fieldGui.setVisibility(View.GONE);
		}
	}

	/*****************************
	 * View holder to cache GUI
	 ******************************/

	class WorkExperienceViewHolder{
		private ImageView logo;
		public TextView title;
		public TextView company;
		private TextView from, separator, to, separatorTime, time;
		private ImageView edit;

		/**
		 * Looks up each child id once per inflated row, and getView then works through these
		 * references.
		 */
		WorkExperienceViewHolder(View parent) {
			logo = (ImageView) parent.findViewById(R.id.ic_company_logo);
			title = (TextView) parent.findViewById(R.id.work_experience_list_item_title);
			company = (TextView) parent.findViewById(R.id.work_experience_list_item_company);
			from = (TextView) parent.findViewById(R.id.work_experience_list_item_from);
			separator = (TextView) parent.findViewById(R.id.work_experience_list_item_separator);
			to = (TextView) parent.findViewById(R.id.work_experience_list_item_to);
			edit = (ImageView) parent.findViewById(R.id.ic_edit_work_experience);
			separatorTime = (TextView) parent.findViewById(R.id.work_experience_list_item_separator_time);
			time = (TextView) parent.findViewById(R.id.work_experience_list_item_time);
		}
	}
}
