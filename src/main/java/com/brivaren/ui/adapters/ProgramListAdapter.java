/*
 * Lists TV programmes for matches, filtered by a numeric page type, with a row per programme
 * showing channel logo, teams, start hour, optional day and competition. updateList filters into
 * its own list, which getView reads by position, and the constructor runs it once. Rows are
 * recycled through a ViewHolder kept in the view tag, so each visibility or alpha set in getView
 * is also reset on the other branch. Rows whose start is more than 110 minutes before the adapter
 * was built are faded.
 */
package com.brivaren.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brivaren.Constants;
import com.brivaren.R;
import com.brivaren.lib.model.Program;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ProgramListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Program> listProgram;
    private float alphaPast = 0.6f;
    /**
     * Captured once at construction, so a row's faded state does not change while this adapter
     * lives.
     */
    private Date date;
    private int type;
    private SimpleDateFormat sdfHour;
    private SimpleDateFormat sdfDay;
    private Context appContext;

    /**
     * isMonPlanning decides whether a day formatter exists. When it is false, sdfDay stays null
     * and getView hides the day view.
     */
    public ProgramListAdapter(Context context, List<Program> listProgram, int page, boolean isMonPlanning) {
        type = page;
        date = new Date();
        mInflater = LayoutInflater.from(context);
        appContext = context.getApplicationContext();
        sdfHour = new SimpleDateFormat("HH'h'mm", Locale.getDefault());
        if (isMonPlanning)
            sdfDay = new SimpleDateFormat("EEE dd MMM", Locale.getDefault());
        updateList(listProgram, type);
    }

    /**
     * The type selects a filter: 1 keeps programmes typed Constants.TYPE_DIRECT, 2 keeps those
     * typed différé, 3 keeps reruns, 10 keeps favourite channels, and any other value keeps
     * everything. A null or empty input keeps the previous list and sends no change notice,
     * although this.type is already replaced.
     */
    public void updateList(List<Program> listProgram, int type) {
        this.type = type;
        if ((listProgram != null) && (!listProgram.isEmpty())) {
            if (type == 1) {
                this.listProgram = new ArrayList<>();
                for (Program prog : listProgram) {
                    if (prog.getType().equals(Constants.TYPE_DIRECT)) {
                        this.listProgram.add(prog);
                    }
                }
            } else if (type == 2) {
                this.listProgram = new ArrayList<>();
                for (Program prog : listProgram) {
                    if (prog.getType().equals("différé")) {
                        this.listProgram.add(prog);
                    }
                }
            } else if (type == 3) {
                this.listProgram = new ArrayList<>();
                for (Program prog : listProgram) {
                    if (prog.isRediff()) {
                        this.listProgram.add(prog);
                    }
                }
            } else if (type == 10) {
                this.listProgram = new ArrayList<>();
                for (Program prog : listProgram) {
                    // Favourites are one preference string with names separated by #, so a#b gives
                    // a and b. A programme is kept when its lower-cased channel contains any name,
                    // and break stops it being added twice. An empty preference keeps nothing.
                    String listchannels = PreferenceManager.getDefaultSharedPreferences(appContext).getString(
                            appContext.getString(R.string.prefs_key_fav_channels), "");
                    if (!listchannels.equals("")) {
                        String[] listChannelSplitted = listchannels.split("#");
                        for (String s : listChannelSplitted) {
                            if (prog.getTv().toLowerCase().contains(s.replace("#", "").toLowerCase())) {
                                this.listProgram.add(prog);
                                break;
                            }
                        }
                    }
                }
            } else {
                // The copy means later edits to the caller's list do not reach this adapter until
                // updateList runs again.
                this.listProgram = new ArrayList<>(listProgram);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (listProgram == null) {
            return 0;
        } else
            return listProgram.size();

    }

    @Override
    public Object getItem(int position) {
        return listProgram.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated without attaching it to the parent, and its views are looked up
        // once. Recycled rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_program, parent, false);
            holder = new ViewHolder();
            holder.sectionBlank = convertView.findViewById(R.id.list_section_blank);
            holder.section = convertView.findViewById(R.id.list_section);
            holder.title = convertView.findViewById(R.id.list_program_title);
            holder.logo = convertView.findViewById(R.id.logo_tv);
            holder.hour = convertView.findViewById(R.id.list_program_hour);
            holder.day = convertView.findViewById(R.id.list_program_day);
            holder.competition = convertView.findViewById(R.id.list_program_competition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Headers are managed only for type 0 and type 10, where programmes of several types can
        // mix. A header appears where the type differs from the row above. It is shown with a
        // capital first letter and a trailing s, so différé becomes Différés.
        if (type == 0 || type == 10) {
            if ((position == 0) || (!listProgram.get(position).getType().equals(listProgram.get(position - 1).getType()))) {
                holder.section.setVisibility(View.VISIBLE);
                holder.sectionBlank.setVisibility(View.VISIBLE);
                holder.section.setText(listProgram.get(position).getType().substring(0, 1).toUpperCase() + listProgram.get(position)
                        .getType().substring(1) + "s");
            } else {
                holder.section.setVisibility(View.GONE);
                holder.sectionBlank.setVisibility(View.GONE);

            }
        }

        // The first row never has the spacer above its header.
        if (position == 0) {
            holder.sectionBlank.setVisibility(View.GONE);
        }


        // A programme without a logo clears the row's earlier one.
        String image = listProgram.get(position).getImage();
        Picasso.get().load(image.isEmpty() ? null : image).into(holder.logo);
        holder.title.setText(listProgram.get(position).getHome() + " - " + listProgram.get(position).getAway());
        // The start hour, e.g. "20h00".
        holder.hour.setText(sdfHour.format(listProgram.get(position).getDate()));
        // The day is drawn only when a day formatter was made at construction. Otherwise the view
        // is hidden so a recycled row does not keep an old day.
        if (sdfDay != null) {
            holder.day.setText(sdfDay.format(listProgram.get(position).getDate()));
            holder.day.setVisibility(View.VISIBLE);
        } else {
            holder.day.setVisibility(View.GONE);
        }
        holder.competition.setText(listProgram.get(position).getCompetition());

        // programmes ended more than 110 minutes after their start are shown faded
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(listProgram.get(position).getDate());
        gc.add(Calendar.MINUTE, 110);

        // For example, a 20h00 start is faded only if the adapter was built after 21h50 that day.
        // Both branches set alpha because the row may be recycled.
        if (date.getTime() > gc.getTime().getTime()) {
            convertView.setAlpha(alphaPast);
        } else {
            convertView.setAlpha(1.0f);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView sectionBlank;
        TextView section;
        TextView title;
        ImageView logo;
        TextView hour;
        TextView day;
        TextView competition;
    }


}
