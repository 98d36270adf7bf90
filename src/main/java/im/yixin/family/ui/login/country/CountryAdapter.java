/*
 * RecyclerView adapter for the country list, mixing country rows with section title rows. Each
 * CountryInfo's getItemType picks the row: 0 builds a CountryHolder showing name and code, 1 a
 * SplitHolder showing the name as a title. Only country rows forward taps to the listener set by
 * setOnItemClickListener, and they store the CountryInfo as the row view's tag.
 */
package im.yixin.family.ui.login.country;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.util.country.CountryCodes;
import im.yixin.family.R;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter {

    private List<CountryCodes.CountryInfo> countries;
    private View.OnClickListener clickListener;

    /**
     * Base holder whose bind does nothing; subclasses override it, so onBindViewHolder binds any
     * row type with the same call.
     */
    class BaseCountryHolder extends RecyclerView.ViewHolder {

        public BaseCountryHolder(View itemView) {
            super(itemView);
        }

        public void bind(CountryCodes.CountryInfo info) {

        }
    }

    class CountryHolder extends BaseCountryHolder {
        public TextView nameView;
        public TextView codeView;

        public CountryHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.country_name);
            codeView = (TextView) itemView.findViewById(R.id.country_code);

            // The listener is read at tap time, so setOnItemClickListener also works after holders
            // exist; with none set, taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
        }

        @Override
        public void bind(CountryCodes.CountryInfo info) {
            // The tag is set on every bind because a recycled row view would otherwise still carry
            // the previous country.
            itemView.setTag(info);
            nameView.setText(info.name);
            codeView.setText(info.code);
        }
    }

    class SplitHolder extends BaseCountryHolder {

        public TextView nicknameView;

        public SplitHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView) itemView.findViewById(R.id.lblNickname);
        }

        @Override
        public void bind(CountryCodes.CountryInfo info) {
            // Title rows use CountryInfo.name as the section text and set no tag or click
            // listener.
            nicknameView.setText(info.name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than 0 or 1 leaves holder null.
        BaseCountryHolder holder = null;
        // 0: country row, 1: section title
        if (viewType == 0) {
            holder = new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.countrys_item, parent, false));
        } else if (viewType == 1) {
            holder = new SplitHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.country_split_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseCountryHolder) holder).bind(countries.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound before setCountries runs.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the item itself, so one list can mix countries and section
        // titles in any order.
        return countries.get(position).getItemType();
    }

    public void setCountries(List<CountryCodes.CountryInfo> countries) {
        this.countries = countries;
        // The list is kept by reference, and every row is refreshed at once rather than item by
        // item.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
