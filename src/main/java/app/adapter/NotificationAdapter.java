/*
 * Lists news items as cards that show a registration date, a title and an HTML body rendered as
 * styled text. The constructor keeps the given list as is and does not store the context. Each
 * bind reads one item by position and sets all three texts, so a reused holder never keeps old
 * content.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NewsItem;

import com.callenor.R;

import java.util.Collections;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * The constructor overwrites this, and getItemCount needs a non-null list.
     */
    List<NewsItem> items = Collections.emptyList();

    public NotificationAdapter(List<NewsItem> items, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_notification, viewGroup, false);
        return new NotificationViewHolder(view);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView titleText;
        TextView textHtml;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.RecyclerNotification_Date);
            titleText = itemView.findViewById(R.id.RecyclerNotification_Title);
            textHtml = itemView.findViewById(R.id.RecyclerNotification_Text);
            ImageView infoIcon = itemView.findViewById(R.id.item_info);
        }
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder notificationViewHolder, int position) {
        final NewsItem item = items.get(position);
        notificationViewHolder.dateText.setText(item.getRegisterDate());
        notificationViewHolder.titleText.setText(item.getTitle());

        // The two-argument Html.fromHtml with a mode flag exists only from API 24 (N). Older
        // devices take the one-argument form, which is deprecated from API 24 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            notificationViewHolder.textHtml.setText(Html.fromHtml((item.getHtmlText()), Html.FROM_HTML_MODE_COMPACT));
        else
            notificationViewHolder.textHtml.setText(Html.fromHtml(item.getHtmlText()));
    }
}
