/*
 * Binds a Realm list of swap records to recycler rows, showing each swap's amounts, addresses,
 * status, pay-in target, rate and date. Each bind saves the record's id and its row position in a
 * map, and getPosition reads that map. A pending swap fires the refresh callback through its row's
 * refresh button the first time it is bound. The record is then flagged so later binds skip it.
 * Tapping the pay-in text copies it to the clipboard.
 */
package com.melvirix.fuzew.screen.side.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melvirix.fuzew.R
import com.melvirix.fuzew.screen.data.SwapHistoryData

import io.realm.RealmList

import java.math.BigDecimal
import java.math.MathContext
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class SwapHistoryAdapter(
        private val mItems: RealmList<SwapHistoryData>,
        private val onItemClick: OnItemClick
) : RecyclerView.Adapter<SwapHistoryAdapter.AdapterViewHolder>() {

    private val nf: NumberFormat = NumberFormat.getInstance(Locale.US)
    /**
     * Maps a swap id to the position it was last bound at. Rebinding overwrites the entry and
     * nothing removes one, so a position can outlast changes to the list.
     */
    private val positionHashMap = HashMap<String, Int>()
    /**
     * The pattern uses hh with aaa, a 12-hour clock with an AM/PM marker. For example, 13:05
     * prints as 01:05 PM in a US locale; the marker text follows the device locale.
     */
    private val mDateFormat = SimpleDateFormat("yyyy/MM/dd hh:mm aaa", Locale.getDefault())

    interface OnItemClick {
        fun onClickRefresh(id: String)
    }

    inner class AdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var indexView = itemView.findViewById<TextView>(R.id.exchange_history_index)
        var sendAmountView = itemView.findViewById<TextView>(R.id.exchange_history_send_amount)
        var receiveAmountView = itemView.findViewById<TextView>(R.id.exchange_history_receive_amount)
        var sendAddressView = itemView.findViewById<TextView>(R.id.exchange_history_send_address)
        var receiveAddressView = itemView.findViewById<TextView>(R.id.exchange_history_receive_address)
        var statusView = itemView.findViewById<TextView>(R.id.exchange_history_status)
        var payInView = itemView.findViewById<TextView>(R.id.exchange_history_payin)
        var rateView = itemView.findViewById<TextView>(R.id.exchange_history_rate)
        var dateView = itemView.findViewById<TextView>(R.id.exchange_history_date)
        var refreshView = itemView.findViewById<ImageView>(R.id.exchange_history_refresh)

        init {
            // Asks the listener to refresh the swap shown in this row
            refreshView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION when the holder has no valid position, and this
                // check stops it from being used as an index.
                if (position != RecyclerView.NO_POSITION) {
                    // A null element is skipped, so no callback fires for it.
                    mItems[position]?.let { data -> onItemClick.onClickRefresh(data.id) }
                }
            }
            // Consumes clicks on the row itself
            itemView.setOnClickListener { }
            // Copies the pay-in text to the clipboard
            payInView.setOnClickListener {
                val clipboard = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is "payin" and the text is whatever the pay-in view currently
                // shows.
                clipboard.primaryClip = ClipData.newPlainText("payin", payInView.text)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_swap_history, parent, false)
        return AdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        // A null element returns early, so the recycled holder keeps whatever the previous bind
        // set.
        val data = mItems[position] ?: return

        positionHashMap[data.id] = position

        // Finished, failed, overdue and refunded swaps hide the button, and INVISIBLE keeps its
        // layout space. STATUS_HOLD is not in this list, so held swaps keep their refresh button.
        if ((data.status == SwapHistoryData.STATUS_FINISHED) ||
                (data.status == SwapHistoryData.STATUS_FAILED) ||
                (data.status == SwapHistoryData.STATUS_OVERDUE) ||
                (data.status == SwapHistoryData.STATUS_REFUNDED)) {
            holder.refreshView.visibility = View.INVISIBLE
        } else {
            holder.refreshView.visibility = View.VISIBLE
            // Pending swaps are refreshed once when first shown
            if (!data.isUpdated) {
                // This runs the listener set in the holder's init, which sends data.id to
                // onClickRefresh.
                holder.refreshView.callOnClick()
                // The flag is set after the call and stays on the record, so later binds of the
                // same record do not fire the refresh again.
                data.isUpdated = true
            }
        }

        when (data.status) {
            SwapHistoryData.STATUS_FINISHED -> {
                holder.indexView.setBackgroundResource(R.drawable.round_account_index_bg_finish)
            }
            // Held swaps get the failure background even though their refresh button stays
            // visible.
            SwapHistoryData.STATUS_FAILED, SwapHistoryData.STATUS_HOLD, SwapHistoryData.STATUS_REFUNDED, SwapHistoryData.STATUS_OVERDUE -> {
                holder.indexView.setBackgroundResource(R.drawable.round_account_index_bg_fail)
            }
            else -> {
                holder.indexView.setBackgroundResource(R.drawable.round_account_index_bg)
            }
        }

        // Row labels are 1-based, so position 0 shows as 1.
        holder.indexView.text = (position + 1).toString()
        holder.statusView.text = data.status

        holder.sendAddressView.text = data.fromAddress
        holder.receiveAddressView.text = data.payoutAddress
        holder.sendAmountView.text = String.format("%s %s", data.amountExpectedFrom, data.currencyFrom.toUpperCase())

        // Only finished swaps show the amount actually received; every other status shows the
        // expected amount.
        val amountTo: String = if (data.status == SwapHistoryData.STATUS_FINISHED) {
            data.amountTo
        } else {
            data.amountExpectedTo
        }
        holder.receiveAmountView.text = String.format("%s %s", amountTo, data.currencyTo.toUpperCase())

        // When an extra id exists, the string resource combines the address and the id into one
        // text.
        if (data.payinExtraId != null) {
            holder.payInView.text = holder.indexView.context.getString(R.string.pay_in_extra_id,
                    data.payinAddress, data.payinExtraId)
        } else {
            holder.payInView.text = data.payinAddress
        }

        if (data.rate != null) {
            holder.rateView.text =
                    holder.indexView.context.getString(R.string.exchange_finished_rate_value,
                            data.currencyFrom.toUpperCase(),
                            data.rate,
                            data.currencyTo.toUpperCase())
        } else {
            val dAmountExpectedFrom = BigDecimal(data.amountExpectedFrom)
            val dAmountExpectedTo = BigDecimal(data.amountExpectedTo)
            // The rate is worked out as to divided by from, rounded to 7 significant digits by
            // DECIMAL32. For example, from "3" and to "1" gives 0.3333333. A from amount of zero
            // makes divide throw ArithmeticException, and a non-numeric string makes the
            // BigDecimal constructor throw NumberFormatException.
            val amount = dAmountExpectedTo.divide(dAmountExpectedFrom, MathContext.DECIMAL32)
            holder.rateView.text =
                holder.indexView.context.getString(R.string.exchange_rate_value,
                        data.currencyFrom.toUpperCase(),
                        amount.toString(),
                        data.currencyTo.toUpperCase())
        }

        // The getter, not the Java field createdAtStr: the field is the getter's cache and stays
        // null until its first call.
        var dateStr: String = data.getCreatedAtStr()
        // When present, the money-sent time replaces the created date. For example, 1500000000
        // seconds becomes 1500000000000 ms for Date.
        if (data.moneySent != null) {
            // moneySent holds epoch seconds
            dateStr = mDateFormat.format(Date(data.moneySent!!.toLong() * 1000))
        }
        holder.dateView.text = dateStr
    }

    /**
     * The count follows the RealmList's current size.
     */
    override fun getItemCount(): Int = mItems.size

    /**
     * Returns null for any id that has not been bound yet.
     */
    fun getPosition(id: String): Int? = positionHashMap[id]
}
