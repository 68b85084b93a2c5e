/*
 * Backs a RecyclerView of player rows followed by one trailing row for adding a player. Each
 * player row shows a numbered label and an editable name, which is written to the database on the
 * keyboard's Done or Next action. Swiping a row reveals a delete action, which is refused while
 * the database holds two players. The add row creates a player, up to 30. The players list is
 * shared with the caller and changed in place, and every add or delete goes to the database first,
 * then to the list, then to the notify calls.
 */
package com.fenvivik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.customviews.swipereveallayout.SwipeRevealLayout;
import com.fenvivik.customviews.swipereveallayout.ViewBinderHelper;
import com.fenvivik.model.Player;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two row kinds: every position except the last is a player row, and the last position is
     * the add row.
     */
    private final int viewTypePlayer = 0;
    private final int viewTypeAddPlayer = 1;

    /**
     * The same list instance the caller passed in, so adds and removes here change it for the
     * caller too.
     */
    private List<Player> players;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Keeps the swipe open or closed state per key rather than per recycled view; with
     * open-only-one set, opening one row closes any other.
     */
    private final ViewBinderHelper viewBinder = new ViewBinderHelper();

    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeLayout;
        public TextView nameText, deleteText;
        public EditText nameInput;

        public PlayerViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            deleteText = (TextView) view.findViewById(R.id.deleteTXT);
            nameText = (TextView) view.findViewById(R.id.playerNameTXT);
            nameInput = (EditText) view.findViewById(R.id.playerNameET);
        }
    }

    public class AddPlayerViewHolder extends RecyclerView.ViewHolder {
        public TextView addPlayerText;

        public AddPlayerViewHolder(View view) {
            super(view);
            addPlayerText = (TextView) view.findViewById(R.id.addPlayerTXT);
        }
    }

    public PlayerAdapter(List<Player> players, Context context, RecyclerView recyclerView) {
        this.players = players;
        this.context = context;
        this.recyclerView = recyclerView;
        viewBinder.setOpenOnlyOne(true);
    }

    @Override
    public int getItemViewType(int position) {
        if (isPlayerPosition(position))
            return viewTypePlayer;
        else
            return viewTypeAddPlayer;
    }

    /**
     * With three players, getItemCount is 4, so positions 0 to 2 are players and 3 is the add row.
     */
    private boolean isPlayerPosition(int position) {
        return position != getItemCount() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;

        if (viewType == viewTypePlayer) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.player_name_item, parent, false);
            holder = new PlayerViewHolder(view);

        } else if (viewType == viewTypeAddPlayer) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_player_text, parent, false);
            holder = new AddPlayerViewHolder(view);
        }

        return holder;
    }

    /**
     * position is the add row's position as bound, which equals the old size and so the new
     * player's index. With three players, the new one goes in at index 3, index 3 is notified as
     * inserted and changed with the size as payload, row 2 rebinds, and the list scrolls to 4, the
     * add row.
     */
    public void addPlayer(Player player, int position) {
        players.add(player);
        notifyItemInserted(players.size() - 1);
        notifyItemChanged(position, players.size());
        // The row that was last is no longer last: rebound, it offers next instead of done.
        notifyItemChanged(players.size() - 2);
        recyclerView.scrollToPosition(players.size());

        Log.d("Name of player", player.getPlayerName());
        Log.d("size after add", String.valueOf(players.size()));
    }

    /**
     * Labels are built from position + 1, so every row after the removed one must rebind; with
     * rows Player 1 to 4, removing index 1 renumbers the last two as 2 and 3.
     */
    public void removePlayer(int position) {
        AppManager.getDatabase().deletePlayer(players.get(position));
        players.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, players.size());
        notifyDataSetChanged();
        Log.d("size after removed", String.valueOf(players.size()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PlayerViewHolder) {

            final Player player = players.get(position);
            // Keyed by player id, so the swipe state follows the player when views are recycled or
            // rows shift.
            viewBinder.bind(((PlayerViewHolder) holder).swipeLayout, player.getPlayerId());
            ((PlayerViewHolder) holder).nameText.setText(context.getResources().getString(R.string.playerNameLBL, position + 1));

            // A recycled view may still hold another player's text, so a blank name clears the
            // field before the numbered hint is shown.
            if (!player.getPlayerName().trim().isEmpty())
                ((PlayerViewHolder) holder).nameInput.setText(player.getPlayerName());
            else {
                ((PlayerViewHolder) holder).nameInput.setText("");
                ((PlayerViewHolder) holder).nameInput.setHint(context.getResources().getString(R.string.playerName, position + 1));
            }

            // Only the last player row gets Done and the others get Next, so the keyboard walks
            // down the names and closes on the last one.
            if (position == players.size() - 1)
                ((PlayerViewHolder) holder).nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            else
                ((PlayerViewHolder) holder).nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);


            ((PlayerViewHolder) holder).nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // With non-blank text, Done saves the trimmed name to the model, the database
                    // and the list entry, rebinds the row and hides the keyboard; blank text keeps
                    // the previous name. Returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (!((PlayerViewHolder) holder).nameInput.getText().toString().trim().isEmpty()) {
                            player.setPlayerName(((PlayerViewHolder) holder).nameInput.getText().toString().trim());
                            AppManager.getDatabase().updatePlayerName(player);
                            players.get(holder.getAdapterPosition()).setPlayerName(((PlayerViewHolder) holder).nameInput.getText().toString().trim());
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                        InputMethodManager inputManager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(((PlayerViewHolder) holder).nameInput.getWindowToken(), 0);
                        handled = true;
                    }else if(actionId == EditorInfo.IME_ACTION_NEXT){
                        if (!((PlayerViewHolder) holder).nameInput.getText().toString().trim().isEmpty()) {
                            player.setPlayerName(((PlayerViewHolder) holder).nameInput.getText().toString().trim());
                            AppManager.getDatabase().updatePlayerName(player);
                            players.get(holder.getAdapterPosition()).setPlayerName(((PlayerViewHolder) holder).nameInput.getText().toString().trim());
                        }
                    }
                    return handled;
                }
            });

            ((PlayerViewHolder) holder).deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Counts rows in the database, not the list: at exactly two players the delete
                    // is refused and the row slides shut, so at least two always remain.
                    if (AppManager.getDatabase().getPlayerCount() == 2) {
                        ((PlayerViewHolder) holder).swipeLayout.close(true);
                        showErrorDialog(context.getResources().getString(R.string.minimumPlayersInstruction));
                    } else if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // No position: a second tap while this row is being removed.
                        removePlayer(holder.getAdapterPosition());
                    }

                }
            });
        } else {

            ((AddPlayerViewHolder) holder).addPlayerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A database count below 30 allows one more player, so 30 is the largest
                    // roster.
                    if (AppManager.getDatabase().getPlayerCount() < 30) {
                        // The first argument is "player" followed by the current time to the
                        // millisecond, so two adds in the same millisecond get the same string;
                        // the database insert comes before the list insert.
                        Player player = new Player("player" + generateDefaultName(), "");
                        AppManager.getDatabase().addPlayer(player);
                        addPlayer(player, position);
                    } else {
                        showErrorDialog(context.getResources().getString(R.string.maximumPlayersInstruction));
                    }
                }
            });
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String generateDefaultName() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS");
        return sdf.format(cal.getTime());
    }

    /**
     * Shared by the minimum and maximum player checks.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.sorry));
        builder.setMessage(message);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.show();
        // The dialog's buttons exist only after show, so the OK colour is set afterwards.
        Button okButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(ContextCompat.getColor(context, R.color.colorDialogYesButtonTXT));
    }

    /**
     * Carries which row is swiped open across recreation; the host passes its saved-state bundle
     * here and the same bundle to restoreState.
     */
    public void saveState(Bundle outState) {
        viewBinder.saveStates(outState);
    }


    public void restoreState(Bundle savedInstanceState) {
        viewBinder.restoreStates(savedInstanceState);
    }

    @Override
    public int getItemCount() {
        // One more than the player count, for the add row, so an empty list still shows the add
        // row alone.
        return players.size() + 1;
    }
}
