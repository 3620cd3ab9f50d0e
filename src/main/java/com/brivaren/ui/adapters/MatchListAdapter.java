/*
 * Shows matches grouped under competition headers, with club names, score, a status or kick-off
 * time, and both club logos, which Picasso loads from a URL built from team ids. getView inflates
 * a new row on each call and compares the row's competition with the previous row's to decide
 * whether to show a header. Because of that, a competition that appears in two separate runs gets
 * a header each time. updateList swaps the backing list and triggers a redraw.
 */
package com.brivaren.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaren.Constants;
import com.brivaren.R;
import com.brivaren.lib.model.Match;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The pattern gives hours, a literal h, then minutes, so 20:45 becomes 20h45. It uses the
     * default locale and time zone.
     */
    private final SimpleDateFormat simpleDateFormat;
    private Context context;
    List<Match> listMatch;

    /**
     * Only the reference is stored. The redraw then reads the new list through getCount and
     * getView.
     */
    public void updateList(List<Match> listMatch) {
        this.listMatch = listMatch;
        notifyDataSetChanged();
    }

    public MatchListAdapter(Context context, List<Match> listMatch) {
        mInflater = LayoutInflater.from(context);
        this.listMatch = listMatch;
        this.context = context;
        this.simpleDateFormat = new SimpleDateFormat("HH'h'mm");

    }

    @Override
    public int getCount() {
        if (listMatch == null) {
            return 0;
        } else
            return listMatch.size();

    }

    @Override
    public Object getItem(int position) {
        return listMatch.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, so each visibility set below starts from the
        // layout defaults, not from a recycled row.
        convertView = mInflater.inflate(R.layout.list_item_results, null);

        ViewHolder holder = new ViewHolder();
        holder.blank = convertView.findViewById(R.id.list_blank_match);
        holder.section = convertView.findViewById(R.id.list_section_match);
        holder.sectionUnderline = convertView.findViewById(R.id.list_section_underline_match);
        holder.clubHome = convertView.findViewById(R.id.item_clubHome);
        holder.clubAway = convertView.findViewById(R.id.item_clubAway);
        holder.logoHome = convertView.findViewById(R.id.logo_clubHome);
        holder.logoAway = convertView.findViewById(R.id.logo_clubAway);
        holder.score = convertView.findViewById(R.id.item_score);
        holder.date = convertView.findViewById(R.id.item_results_date);

        convertView.setTag(holder);
        if (listMatch.size()>=position) {
            // A header shows on the first row, when either this row's or the previous row's
            // competition is null, or when the competition changes. At position 0 the || stops
            // early, so position - 1 is never read. For example, competitions A, A, B get headers
            // on rows 0 and 2.
            if (position == 0 || listMatch.get(position).getCompetition() == null ||
                    listMatch.get(position - 1).getCompetition() == null ||
                    !listMatch.get(position).getCompetition().equals(listMatch.get(position - 1).getCompetition())) {
                holder.blank.setVisibility(View.VISIBLE);
                holder.section.setVisibility(View.VISIBLE);
                holder.sectionUnderline.setVisibility(View.VISIBLE);
                holder.section.setText("   " + listMatch.get(position).getCompetition());
            } else {
                holder.blank.setVisibility(View.GONE);
                holder.section.setVisibility(View.GONE);
                holder.sectionUnderline.setVisibility(View.GONE);
            }

            // The first row keeps its header but drops the blank spacer, so the list does not open
            // with empty space.
            if (position == 0) {
                holder.blank.setVisibility(View.GONE);
            }

            holder.clubHome.setText(listMatch.get(position).getClubDomicile());
            holder.clubAway.setText(listMatch.get(position).getClubExterieur());

            // Only the home score is tested. When it is set, both scores are joined, for example 2
            // - 1.
            if (listMatch.get(position).getNbButClubDomicile() != null)
                holder.score.setText(listMatch.get(position).getNbButClubDomicile() + " - " + listMatch.get(position).getNbButClubExterieur());
            else
                holder.score.setText(" - ");
            // The minutes field carries either a running minute or a status code. Any value other
            // than the four listed codes gets an apostrophe, so 34 becomes 34'. HT, Finished and
            // Postponed map to French labels. NSY or null falls through to the formatted kick-off
            // time.
            if (listMatch.get(position).getMinutes() != null && !listMatch.get(position).getMinutes().equals("NSY")
                    && !listMatch.get(position).getMinutes().equals("HT")
                    && !listMatch.get(position).getMinutes().equals("Finished")
                    && !listMatch.get(position).getMinutes().equals("Postponed")) {
                holder.date.setText(listMatch.get(position).getMinutes() + "'");
            } else if (listMatch.get(position).getMinutes() != null && listMatch.get(position).getMinutes().equals("HT")) {
                holder.date.setText("Mi-temps");
            } else if (listMatch.get(position).getMinutes() != null && listMatch.get(position).getMinutes().equals("Finished")) {
                holder.date.setText("Terminé");
            } else if (listMatch.get(position).getMinutes() != null && listMatch.get(position).getMinutes().equals("Postponed")) {
                holder.date.setText("Reporté");
            } else {
                holder.date.setText("début du match à "+  simpleDateFormat.format(listMatch.get(position).getDate()));
            }

            // The URL is the constant prefix, then the team id, then .png. Picasso fetches it off
            // the main thread and sets the image when it arrives.
            Picasso.get()
                    .load(Constants.WS_LOGO_ID_XMLSCORE_40 + listMatch.get(position).getHomeTeamID()+".png")
                    .into(holder.logoHome);

            Picasso.get()
                    .load(Constants.WS_LOGO_ID_XMLSCORE_40 + listMatch.get(position).getAwayTeamID()+".png")
                    .into(holder.logoAway);
        }
        return convertView;
    }

    /**
     * Returns a new Date at midnight of the same day in the default time zone, so 14:32:10.500
     * becomes 00:00:00.000 on that date.
     */
    public Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    static class ViewHolder {
        TextView blank;
        TextView section;
        TextView sectionUnderline;
        TextView clubHome;
        TextView clubAway;
        ImageView logoHome;
        ImageView logoAway;
        TextView score;
        TextView date;
    }

}
