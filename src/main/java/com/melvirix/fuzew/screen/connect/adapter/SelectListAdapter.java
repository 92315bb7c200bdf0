/*
 * Feeds Bluetooth LE scan results into a RecyclerView as a list of device names, one row per
 * ScanResult. The adapter keeps its own copy of the list, which notifyDataSetChanged(list)
 * replaces wholesale before redrawing, and every row shares one click listener that finds its
 * device through the row's tag.
 */
package com.melvirix.fuzew.screen.connect.adapter;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirix.fuzew.R;

import java.util.ArrayList;

public class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.ViewHolder> {
    private static final String TAG = "SelectListAdapter";

    private Context mContext;
    private ArrayList<ScanResult> mDeviceList;
    private View.OnClickListener mOnClickListener;

    public SelectListAdapter(final Context context, ArrayList<ScanResult> deviceList,  View.OnClickListener onClickListener) {
        mContext = context;
        // Copies the caller's list, so later changes to that list are not shown until
        // notifyDataSetChanged(list) is called with the new contents.
        mDeviceList = new ArrayList<>(deviceList);
        mOnClickListener = onClickListener;
    }

    public void notifyDataSetChanged(ArrayList<ScanResult> deviceList) {
        mDeviceList = new ArrayList<>(deviceList);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_device, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ScanResult result = mDeviceList.get(position);
        holder.device.setText(result.getDevice().getName());
        // One listener serves all rows; the ScanResult stored as the tag lets it tell which device
        // was tapped through getTag().
        holder.item.setOnClickListener(mOnClickListener);
        holder.item.setTag(result);

        // Only the last row shows the bottom divider. With 3 devices, position 2 is VISIBLE and
        // positions 0 and 1 are INVISIBLE, which hides the line but keeps its space.
        if (position == mDeviceList.size() - 1) {
            holder.dividerBottom.setVisibility(View.VISIBLE);
        } else {
            holder.dividerBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (mDeviceList != null) {
            return mDeviceList.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout item;
        public final TextView device;
        public View dividerBottom;


        public ViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            device = view.findViewById(R.id.device);
            dividerBottom = view.findViewById(R.id.item_select_divider_bottom);
        }
    }
}
