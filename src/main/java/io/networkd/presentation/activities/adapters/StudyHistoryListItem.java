/*
 * Builds the view for one study entry on a user profile: institution, degree, start and end dates,
 * an institution logo and, when a presenter is given, an edit icon. Each getView call inflates a
 * new row with no parent and no recycling. It fills the row through a throwaway StudyViewHolder
 * and hides the fields whose text is empty.
 */
package io.networkd.presentation.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.Study;
import io.networkd.presentation.presenters.UserProfilePresenter;
import io.networkd.presentation.utils.ImageUtils;

public class StudyHistoryListItem<E> {
    private Context context;
    private Study study;
    private UserProfilePresenter<E> presenter;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public StudyHistoryListItem(Context context, Study study, UserProfilePresenter<E> presenter){
        this.context = context;
        this.study = study;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.presenter = presenter;
        this.imageLoader = ImageUtils.getImageLoader(context);
    }

    /**
     * position is used only by the edit click, which passes it to the presenter's onEditStudy.
     */
    public View getView(final int position) {
        View rootView = inflater.inflate(R.layout.study_list_item, null);
        StudyViewHolder holder = new StudyViewHolder(rootView);

        holder.university.setText(study.getInstitution());
        holder.degree.setText(study.getDegree());
        setField(study.getDateFromShortText(), holder.dateFrom);
        setField(study.getDateToShortText(), holder.dateTo);
        // The separator between the two dates is hidden when there is no start date.
        if(study.getDateFrom() == null || study.getDateFrom().length() == 0){
            holder.separator.setVisibility(View.GONE);
        }
        // Without a presenter the edit icon is hidden, which leaves the row read-only.
        if(presenter != null) {
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onEditStudy(position);
                }
            });
        } else {
            holder.edit.setVisibility(View.GONE);
        }

        // No request is made for a null logo; otherwise the logo is loaded with options built
        // around the school building icon.
        if(study.getUniversityLogo() != null){
            imageLoader.displayImage(
                    study.getUniversityLogo(),
                    holder.logo,
                    ImageUtils.getDefaultOptions(R.mipmap.ic_school_building),
                    ImageUtils.getImageLoadingListener(holder.logo, false));
        }

        return rootView;
    }

    private class StudyViewHolder{
        private TextView university;
        private TextView degree;
        private ImageView logo;
        private TextView dateFrom;
        private TextView dateTo;
        private TextView separator;
        private ImageView edit;

        StudyViewHolder(View rootView){
            this.university = (TextView) rootView.findViewById(R.id.study_list_item_institution);
            this.degree = (TextView) rootView.findViewById(R.id.study_list_item_degree);
            this.dateFrom = (TextView) rootView.findViewById(R.id.study_list_item_date_from);
            this.dateTo = (TextView) rootView.findViewById(R.id.study_list_item_date_to);
            this.separator = (TextView) rootView.findViewById(R.id.study_list_item_separator);
            this.edit = (ImageView) rootView.findViewById(R.id.ic_edit_study);
            this.logo = (ImageView) rootView.findViewById(R.id.ic_institution_picture);
        }
    }

    /**
     * Null or empty data hides the view. Otherwise the text is set, prefixed by the first optional
     * label, so setField("2010", view, "From") shows "From: 2010". Only the first label is used,
     * and the calls here pass none.
     */
    private void setField(String data, TextView view, String... param){
        if(data == null || data.length() == 0){
            view.setVisibility(View.GONE);
        }else {
            if(param.length == 0){
                view.setText(data);
            }else {
                view.setText(param[0] + ": " + data);
            }
        }
    }
}
