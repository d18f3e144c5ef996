/*
 * Supplies chat message rows to a list view and picks one of two layouts by each message's role.
 * Role 0 inflates chat_to and any other role inflates chat_from. A ViewHolder stored in the row's
 * tag caches the text view, so recycled rows skip findViewById. setMessages replaces the list and
 * asks the view to redraw.
 */
package com.welravia.z.talklibrary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.bean.ChatMessage;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, because getCount calls size on it.
     */
    private List<ChatMessage> messages;
    private LayoutInflater inflater;

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the ChatMessage at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view expects getItemViewType to return a value from 0 to 1, so each role must
        // be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getRole();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // Role 0 selects the chat_to layout. Any other role selects chat_from.
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.chat_to, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.chat_to);
            } else {
                convertView = inflater.inflate(R.layout.chat_from, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.chat_from);
            }

            convertView.setTag(viewHolder);
        } else {
            // The list view hands back only rows of the same view type, so the cached holder
            // matches the layout of this position.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(messages.get(position).getMessage());
        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }
}
