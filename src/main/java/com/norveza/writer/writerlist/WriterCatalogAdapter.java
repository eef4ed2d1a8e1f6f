/*
 * Binds a list of writer chapters to catalog rows. Each row shows the chapter name (or a
 * placeholder), a status label and a colored word count. Taps, long presses and the row's more
 * button go to a ChapterActionListener. The chapter list, book info and listener are held in
 * fields and set through setters, and getView reads all three while binding. The listener is
 * called with no null check, so it must be set before a row can be tapped.
 */
package com.norveza.writer.writerlist;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.List;

public class WriterCatalogAdapter extends BaseAdapter {

    /**
     * Rows read from this list directly, since setChapters stores the reference it is given. A
     * null list counts as empty in getCount, and null entries are skipped when binding.
     */
    private List<WriterChapterInfoBean> chapters;

    private LayoutInflater inflater;

    /**
     * Receives selection and long-press callbacks from every row; the click handlers call it
     * without a null check.
     */
    private WriterCatalogActivity.ChapterActionListener itemListener;

    private Context mContext;

    /**
     * Read only by getStatusText, to pick the label of published chapters; it may stay null.
     */
    private WriterBookInfoBean bookInfo;

    public WriterCatalogAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setChapters(List<WriterChapterInfoBean> chapters) {
        this.chapters = chapters;
    }

    public void setWriterBookInfoBean(WriterBookInfoBean info) {
        this.bookInfo = info;
    }

    @Override
    public int getCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        WriterChapterInfoBean info = null;
        // A null list or a null entry yields null; a position outside the list still throws from
        // List.get.
        if (chapters != null && chapters.get(position) != null) {
            info = chapters.get(position);
        }
        return info;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its child views in a ViewHolder stored as
        // the tag; a recycled row reuses that holder instead of looking the views up again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_writer_catalog_list, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.catalog_name_text);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.catalog_item_more);
            holder.kindText = (TextView) convertView.findViewById(R.id.catalog_kind_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.catalog_size_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null chapter leaves the row untouched, so a recycled view keeps the text and listeners
        // of the chapter it last showed.
        final WriterChapterInfoBean chapter = chapters.get(position);
        if (chapter != null) {
            String title = chapter.getChapterName();
            // An empty or null title falls back to a placeholder string read through the
            // application context.
            holder.nameText.setText(TextUtils.isEmpty(title) ? NorvezaApplication.getContext().getString(R.string.book_catalog_no_chapter_name) : title);
            holder.kindText.setText(getStatusText(chapter.getStatus()));
            String size = chapter.getSize();
            // The size arrives as a string: null or empty counts as 0, and text that is not a
            // whole number makes Integer.parseInt throw NumberFormatException out of getView.
            int chapterSize = 0;
            if (!TextUtils.isEmpty(size)) {
                chapterSize = Integer.parseInt(size);
            }
            // Only a positive size shows the size line; 0 or below hides it with GONE, so it takes
            // no space in the row.
            if (chapterSize > 0) {
                holder.sizeText.setVisibility(View.VISIBLE);
                String sizeStr = mContext.getString(R.string.writer_catalog_total_size, String.valueOf(chapterSize));
                SpannableString spannableString = new SpannableString(sizeStr);
                // writer_catalog_total_size puts the number after three leading characters (as the
                // catalog header's spans also take it), so the span colors the number alone. For
                // size 1234, indices 3 to 7 are colored.
                spannableString.setSpan(new ForegroundColorSpan(SkinDrawables.getColor(R.color.c9_1)), 3, String.valueOf(chapterSize).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.sizeText.setText(spannableString);
            } else {
                holder.sizeText.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a recycled row acts on the chapter it now
            // shows. The more button and a long press both reach onChapterLongPressed, and each
            // logs its own statistics event.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chapter != null) {
                        itemListener.onChapterLongPressed(chapter);

                        StatisticsAgent.onEvent("WriterCatalogActivity", "wc_c_m7");
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chapter != null) {
                        itemListener.onChapterSelected(chapter);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chapter != null) {
                        itemListener.onChapterLongPressed(chapter);

                        StatisticsAgent.onEvent("WriterCatalogActivity", "wr_c_lc82");
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire and select the chapter.
                    return true;
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView kindText;
        TextView sizeText;
        ImageView moreButton;
    }

    /**
     * Maps a chapter status to its label; a status not listed returns an empty string, which
     * leaves the kind text blank.
     */
    private String getStatusText(int status) {
        String text = "";
        switch (status) {
            case WriterConstants.STATE_DRAFT:
                text = mContext.getString(R.string.draft);
                break;
            case WriterConstants.STATE_RECYCLED:
                text = mContext.getString(R.string.trash);
                break;
            case WriterConstants.STATE_REVIEWING:
                text = mContext.getString(R.string.examing);
                break;
            case WriterConstants.STATE_PUBLISHED:
                // A published chapter reads as releasing while the book's id is empty or "0". It
                // reads as examed once the book has any other id, or when no book info was set.
                if (bookInfo != null) {
                    String bookId = bookInfo.getNorveZaBookId();
                    if (TextUtils.isEmpty(bookId) || TextUtils.equals("0", bookId)) {
                        text = mContext.getString(R.string.releasing);
                    } else {
                        text = mContext.getString(R.string.examed);
                    }
                } else {
                    text = mContext.getString(R.string.examed);

                }
                break;
            case WriterConstants.STATE_REJECTED:
                text = mContext.getString(R.string.notpass);
                break;
            default:
                break;
        }
        return text;
    }

    public void setItemListener(WriterCatalogActivity.ChapterActionListener listener) {
        this.itemListener = listener;
    }

}
