/*
 * Shows a tappable tip with a message count and forwards taps to the listener carried by the bound
 * TipData, so the action can change with each bind without touching the holder.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.c.BaseViewHolder;

public class TipViewHolder extends BaseViewHolder<TipViewHolder.TipData> implements View.OnClickListener {

    public static class TipData {
        private View.OnClickListener clickListener;
        int count = 0;
        int state = 1;

        /**
         * Records how the count changed: 0 to nonzero sets state 3, nonzero to 0 sets 4, and
         * nonzero to another nonzero sets 2. An unchanged count returns early and leaves state as
         * it was; e.g. 0 to 5 gives 3, 5 to 7 gives 2, and 7 to 0 gives 4.
         */
        public void setCount(int count) {
            if (this.count == count) {
                return;
            }

            if (this.count == 0) {
                this.count = count;
                this.state = 3;
            } else {
                if (count == 0) {
                    this.count = count;
                    this.state = 4;
                } else {
                    this.count = count;
                    this.state = 2;
                }
            }
        }

        public int getCount() {
            return count;
        }

        public void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }
    }

    private TipData tipData;

    private TextView tipView;

    public TipViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_message_tip, TipData.class);
        tipView = (TextView) itemView.findViewById(R.id.timeline_tip);
        tipView.setOnClickListener(this);
    }

    @Override
    public void bind(TipData data) {
        this.tipData = data;
        tipView.setText(tipView.getContext().getString(R.string.timeline_message_count, data.getCount()));
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind, or with no listener set, are ignored.
        if (tipData != null && tipData.clickListener != null) {
            tipData.clickListener.onClick(v);
        }
    }
}
