/*
 * Feeds a list of suggested companies, each shown as a logo and a name, to an ArrayAdapter. Counts
 * and items come from the list passed in, which is held by reference, not from the superclass's
 * own storage, which the constructor leaves empty. Rows are recycled through a holder kept in the
 * view tag.
 */
package io.networkd.presentation.activities.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.data.storage.remote.models.SuggestCompany;
import io.networkd.presentation.utils.ImageUtils;

import java.util.List;

public class SuggestCompanyAdapter extends ArrayAdapter<SuggestCompany> {

    private Context context;
    private LayoutInflater inflater;
    private List<SuggestCompany> data;
    private int defaultLogo;

    private ImageLoader imageLoader;

    public SuggestCompanyAdapter(Context context, int resource,
                               List<SuggestCompany> objects, int defaultLogo) {
        // No objects are handed to the superclass; getCount and getItem below read the data field
        // instead, so the list passed in is what the adapter shows.
        super(context, resource);
        this.context = context;
        this.data = objects;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.imageLoader = ImageUtils.getImageLoader(this.context);
        this.defaultLogo = defaultLogo;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SuggestCompany getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup viewGroup) {

        // getItem reads the data list directly, so a position past its end throws.
        SuggestCompany item = getItem(position);
        SuggestCompanyViewHolder holder;


        // A fresh row is bound at once; a recycled row reuses the holder from its tag.
        if(view == null) {
            view = inflater.inflate(R.layout.suggest_company_list_item, viewGroup, false);

            holder = new SuggestCompanyViewHolder(view);
            holder.setValues(item);

            view.setTag(holder);
        }else {
            holder = (SuggestCompanyViewHolder) view.getTag();
            if(!holder.logo.equals(item.getLogo())) {
                holder.setValues(item);
            }
        }



        return view;
    }

    private class SuggestCompanyViewHolder{
        private ImageView logo;
        private TextView companyName;

        SuggestCompanyViewHolder(View root) {
            this.logo = (ImageView) root.findViewById(R.id.ic_company_logo);
            this.companyName = (TextView)root.findViewById(R.id.company_name);
        }

        void setValues(SuggestCompany curr){

            // A failure while starting the logo load is printed and ignored, so the company name
            // is still set.
            try {

                // A defaultLogo of 0 means none was given, and the company building icon is used
                // instead.
                int defRes = defaultLogo == 0 ? R.mipmap.ic_company_building : defaultLogo;

                imageLoader.displayImage(
                        curr.getLogo(),
                        logo,
                        ImageUtils.getDefaultOptions(defRes),
                        ImageUtils.getImageLoadingListener(logo, false));
            } catch (Exception e) {
                e.printStackTrace();
            }

            companyName.setText(curr.getName());
        }
    }

}
