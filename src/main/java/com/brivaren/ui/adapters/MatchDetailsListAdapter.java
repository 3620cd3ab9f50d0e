/*
 * Renders a list of match incidents, one row per incident, with a mirrored row layout chosen by
 * the incident's team and an icon chosen by its type and detail. All icon bitmaps are decoded once
 * in the constructor and shared by every row. getView inflates a new row on each call, binds its
 * views through a ViewHolder and passes the icon choice to setImage. updateList swaps the backing
 * list and asks the attached list view to redraw.
 */
package com.brivaren.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaren.R;
import com.brivaren.lib.model.Incident;

import java.util.List;

public class MatchDetailsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Incident> listIncidents;

    /**
     * Each bitmap is decoded once per adapter from a drawable resource, so every row shows the
     * same bitmap object instead of decoding again in getView.
     */
    private final Bitmap substitution;
    private final Bitmap yellowCard;
    private final Bitmap redCard;
    private final Bitmap secondYellowCard;
    private final Bitmap goal;
    private final Bitmap ownGoal;
    private final Bitmap blank;
    private final Bitmap penaltyMissed;

    /**
     * The Context is used only for the inflater and the resources. The list may be null, and
     * getCount then reports zero rows.
     */
    public MatchDetailsListAdapter(Context context, List<Incident> listIncidents) {
        mInflater = LayoutInflater.from(context);
        this.listIncidents = listIncidents;
        substitution = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.remp);
        yellowCard = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cj);
        redCard = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cr);
        secondYellowCard = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cjr);
        goal = BitmapFactory.decodeResource(context.getResources(), R.drawable.but);
        ownGoal = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.csc);
        blank = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.blank);
        penaltyMissed = BitmapFactory.decodeResource(context.getResources(), R.drawable.penrate);
    }

    /**
     * Only the reference is stored. notifyDataSetChanged makes the list view call getCount and
     * getView again against the new list.
     */
    public void updateList(List<Incident> listIncidents) {
        this.listIncidents = listIncidents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of throwing.
        if (listIncidents == null) {
            return 0;
        } else
            return listIncidents.size();
    }

    @Override
    public Object getItem(int position) {
        return listIncidents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the incident, across
        // updateList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (listIncidents.size()>=position) {
            ViewHolder holderDetail = null;
            int team = listIncidents.get(position).getTeam();

            // Team 1 gets its own layout, and any other value, such as 0 or 3, gets the team 2
            // layout. Both layouts must contain the player, playerOut, img_details and minute ids,
            // because all four are looked up below.
            if (team == 1) {
                convertView = mInflater.inflate(
                        R.layout.list_item_matchdetails_team1, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.list_item_matchdetails_team2, null);
            }

            // The holder is rebuilt on every call and only stored as the tag. Because the row was
            // just inflated, no earlier state has to be cleared.
            holderDetail = new ViewHolder();
            holderDetail.player = convertView.findViewById(R.id.player);
            holderDetail.playerOut = convertView.findViewById(R.id.playerOut);
            holderDetail.img = convertView.findViewById(R.id.img_details);
            holderDetail.minute = convertView.findViewById(R.id.minute);

            convertView.setTag(holderDetail);

            setImage(holderDetail.img,
                    listIncidents.get(position).getType(),
                    listIncidents.get(position).getInfo());

            // A null player hides the text view. Since the row is fresh, the non-null branch never
            // has to make the view visible again.
            if (listIncidents.get(position)
                    .getPlayer() != null) {
                holderDetail.player.setText(listIncidents
                        .get(position).getPlayer());
            } else {
                holderDetail.player.setVisibility(View.GONE);
            }

            if (listIncidents.get(position)
                    .getPlayerOut() != null) {
                holderDetail.playerOut.setText(listIncidents
                        .get(position).getPlayerOut());
            } else {
                holderDetail.playerOut.setVisibility(View.GONE);
            }
            // A minute of 67 shows as 67'. A null minute leaves the layout's own text.
            if (listIncidents.get(position).getMinute() != null) {
                holderDetail.minute.setText(listIncidents.get(position).getMinute() +"'");
            }
        }
        return convertView;
    }

    /**
     * Tests are string equalities on the literal, so null arguments simply fail every test and
     * give the blank icon. The info string is read only for cards. A Penalty reuses the goal icon.
     * A Card with any other info, or any unlisted type, also falls through to blank.
     */
    private void setImage(ImageView img, String typeEvenement,
                          String infoEvenement) {
        if ("Goal".equals(typeEvenement)) {
            img.setImageBitmap(goal);
        } else if ("Own Goal".equals(typeEvenement)) {
            img.setImageBitmap(ownGoal);
        } else if ("Penalty".equals(typeEvenement)) {
            img.setImageBitmap(goal);
        } else if ("Substitution".equals(typeEvenement)) {
            img.setImageBitmap(substitution);
        } else if ("Card".equals(typeEvenement)
                && "Yellow".equals(infoEvenement)) {
            img.setImageBitmap(yellowCard);
        } else if ("Card".equals(typeEvenement)
                && "Red".equals(infoEvenement)) {
            img.setImageBitmap(redCard);
        } else if ("Card".equals(typeEvenement)
                && "2nd Yellow".equals(infoEvenement)) {
            img.setImageBitmap(secondYellowCard);
        } else if ("Penalty Missed".equals(typeEvenement)) {
            img.setImageBitmap(penaltyMissed);
        } else {
            img.setImageBitmap(blank);
        }
    }

    static class ViewHolder {
        TextView player;
        ImageView img;
        TextView playerOut;
        TextView minute ;
    }

}
