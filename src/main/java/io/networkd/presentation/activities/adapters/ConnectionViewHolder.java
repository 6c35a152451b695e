/*
 * Binds a Person to a connection row that has a summary area and a detail area. The constructor
 * finds every view and registers the click handlers once. Those handlers read the person and id
 * fields, which setValues replaces on each bind, so a recycled row acts on the person it currently
 * shows. setValues fills the text fields, takes the first work experience, collapses the detail
 * container and rebuilds up to seven interest items. getProfilePosition joins a position and a
 * company into one line.
 */
package io.networkd.presentation.activities.adapters;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.listeners.RequestConversationListener;
import io.networkd.presentation.utils.FlowLayout;
import io.networkd.presentation.utils.ImageUtils;

public class ConnectionViewHolder {

    /**
     * Id of the bound person, sent with a conversation request.
     */
    public String id;
    /**
     * Hash of the bound person, compared by ConnectionAdapter to decide whether to rebind.
     */
    private String hash;
    private Person person;
    private ImageView avatar;
    private TextView profileHire;
    private TextView profileName;
    private TextView profilePosition;
    private TextView profileAbout;
    private TextView profileIndustry;
    private TextView profileSchool;
    private TextView profileDegree;
    private TextView profileCity;
    private TextView profileExpirience;
    private TextView profileExpirienceCompaney;

    private FlowLayout interestContainer;

    private RelativeLayout detailContainer;

    public String getHash() {
        return this.hash;
    }

    public ConnectionViewHolder(View view, @Nullable final RequestConversationListener listener)  {

        avatar = (ImageView) view.findViewById(R.id.user_avatar);
        profileHire = (TextView) view.findViewById(R.id.adapter_connection_hire_me);
        profileName = (TextView) view.findViewById(R.id.adapter_connection_user_name);
        profilePosition = (TextView) view.findViewById(R.id.adapter_connection_position_and_company);
        profileAbout = (TextView) view.findViewById(R.id.adapter_connection_about_you);
        profileIndustry = (TextView) view.findViewById(R.id.adapter_connection_industry_default);
        profileSchool = (TextView) view.findViewById(R.id.adapter_connection_school_default);
        profileDegree = (TextView) view.findViewById(R.id.adapter_connection_degree);
        profileCity = (TextView) view.findViewById(R.id.adapter_connection_location_city);
        profileExpirience = (TextView) view.findViewById(R.id.adapter_connection_previous_experience);
        profileExpirienceCompaney = (TextView) view.findViewById(R.id.adapter_connection_company_default);
        interestContainer = (FlowLayout) view.findViewById(R.id.interest_container_list);
        ImageView closeDetails = (ImageView) view.findViewById(R.id.ic_close_details);
        ImageView requestConversation = (ImageView) view.findViewById(R.id.ic_go_to_messages);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.full_detail_container);
        ImageView moreDetails = (ImageView) view.findViewById(R.id.adapter_connection_more_details);
        RelativeLayout minProfile = (RelativeLayout) view.findViewById(R.id.connection_list_item_resume);

        detailContainer = (RelativeLayout) view.findViewById(R.id.detail_container);

        minProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toFullProfile(person);
            }
        });

        closeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the detail container in this row only; the next setValues also hides it.
                detailContainer.setVisibility(View.GONE);
            }
        });

        // The conversation request handler and the more-details handler are registered only when a
        // listener is given; with null, those two icons get no handler from this constructor.
        if (listener != null) {

            requestConversation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRequestConversation(id);
                }
            });

            moreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.toFullProfile(person);
                }
            });

        }
    }

    void setValues(Person profile,ImageLoader imageLoader,LayoutInflater inflater) {

        person = profile;
        id = profile.getId();
        hash = profile.getHash();
        if (profile.getAvatar() != null) {
            imageLoader.displayImage(profile.getAvatar().getPath(), avatar,
                    ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListenerForNews(avatar));
        } else {
            imageLoader.displayImage("", avatar,
                    ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListenerForNews(avatar));
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not move between
        // people.
        profileHire.setVisibility(profile.isForHire() ? View.VISIBLE : View.INVISIBLE);
        profileName.setText(profile.getFirstName() + " " + profile.getLastName() );
        // The line is built by getProfilePosition, so a null position or company gives no stray
        // text.
        profilePosition.setText(getProfilePosition(profile.getPosition(),profile.getCompany()));
        profileAbout.setText(profile.getAbout());
        profileIndustry.setText(profile.getIndustry());
        profileSchool.setText(profile.getSchool());
        profileDegree.setText(profile.getDegree());
        profileCity.setText(profile.getLocation());

        // With no experiences both texts are cleared, so a recycled row shows none of the
        // previous person's.
        if (!profile.getWorkExperiences().isEmpty()) {
            WorkExperience workExperience = profile.getWorkExperiences().get(0);
            profileExpirience.setText(workExperience.getTitle());
            profileExpirienceCompaney.setText(workExperience.getCompany());
        } else {
            profileExpirience.setText("");
            profileExpirienceCompaney.setText("");
        }
        // Collapsing on every bind keeps a detail area opened for one person from staying open
        // when the row is reused for another.
        detailContainer.setVisibility(View.GONE);
        // Interest items from the previous person are cleared before new ones are added.
        interestContainer.removeAllViews();

        if (profile.getInterests() != null) {

            // Only the first seven interests are shown. With ten interests, counts 0 to 6 inflate
            // an item each, and at count 7 the loop breaks.
            int count = 0;
            for (Interest item : profile.getInterests()) {


                if (count < 7) {

                    // The item is inflated against the container for its layout parameters but not
                    // attached, and addView then adds it once.
                    TextView interestText = (TextView) inflater.inflate(R.layout.interest_list_item_version, interestContainer,false);
                    interestText.setText(item.getTitle());
                    interestContainer.addView(interestText);

                } else {
                    break;
                }
                count++;
            }
        }
    }

    /**
     * Returns "position at company", or whichever part is present alone, or an empty string. For
     * example, ("Lead", "Studio") gives "Lead at Studio", ("Lead", null) gives "Lead", (null,
     * "Studio") gives "Studio", and (null, null) gives "".
     */
    public String getProfilePosition(String profilePosition, String profileCompany) {
        // Nulls become empty strings, so the checks below only need equals("").
        profilePosition = (profilePosition == null) ? "" : profilePosition;
        profileCompany = (profileCompany == null) ? "" : profileCompany;

        String profilePositionCompanyDefault = "";
        if (!profilePosition.equals("") || !profileCompany.equals("")) {
            if (!profilePosition.equals("")) {
                if (profileCompany.equals(""))
                    profilePositionCompanyDefault = profilePosition;
                else
                    profilePositionCompanyDefault = profilePosition + " at " + profileCompany;
            } else {
                profilePositionCompanyDefault = profileCompany;
            }
        }
        return profilePositionCompanyDefault;
    }
}
