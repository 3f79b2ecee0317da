/*
 * Binds avatar thumbnails to a RecyclerView. In looping mode it reports Integer.MAX_VALUE items
 * and maps each position to an avatar by modulo. Each cell shows two states: the saved avatar,
 * read from the helper, and the pending one, read from the activity. Tapping a thumbnail makes it
 * pending, rebinds every cell, then runs the callback.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PwupAvatarThumbAdapter extends RecyclerView.Adapter<PwupAvatarThumbViewHolder> {
    /**
     * When true, the pending thumbnail is drawn 10% larger.
     */
    private boolean enlargeCurrent = false;
    /**
     * Turns on the endless item count and the quarter-width cells.
     */
    private boolean looping = false;
    private Runnable onSelectedCallback = null;
    /**
     * Base size for the cells: each thumbnail gets a quarter of it.
     */
    private int itemSize = 0;

    private _PwupAvatarData[] getAvatars() {
        return getAvatarHelper().getAvatars();
    }

    private PwupAvatarHelper getAvatarHelper() {
        return ElmeDorApp.getInstance().getAvatarSelectionState();
    }

    public void setItemSize(int size) {
        this.itemSize = size;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnSelectedCallback(Runnable onSelectedCallback) {
        this.onSelectedCallback = onSelectedCallback;
    }

    /**
     * Acts only when the context is the selection activity; otherwise there is no update and no
     * refresh.
     */
    public void selectAvatar(Context context, long avatarId) {
        if (context instanceof PwupAvatarSelectionActivity) {
            ((PwupAvatarSelectionActivity) context).setSelectedAvatarId(avatarId);
            notifyDataSetChanged();
        }
    }

    public void setEnlargeCurrent(boolean enlargeCurrent) {
        this.enlargeCurrent = enlargeCurrent;
    }

    public void saveSelectedAvatar(long avatarId) {
        // INVALID_ID is ignored, so the saved choice stays the same.
        if (avatarId != PwupAvatarHelper.INVALID_ID) {
            getAvatarHelper().setSelectedAvatarId(avatarId);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The huge count makes the strip scroll as if it were endless; the fragment starts near
        // the middle.
        if (this.looping) {
            return Integer.MAX_VALUE;
        }
        return getAvatars().length;
    }

    @Override
    public long getItemId(int position) {
        // The raw position serves as the item id.
        return position;
    }

    public int getItemSize() {
        return this.itemSize;
    }

    public int wrapPosition(int position) {
        // With 5 avatars, position 12 maps to 2. An empty array divides by zero and throws
        // ArithmeticException.
        return position % getAvatars().length;
    }

    @Override
    public void onBindViewHolder(final PwupAvatarThumbViewHolder holder, int position) {
        _PwupAvatarData data = getAvatars()[wrapPosition(position)];
        long avatarId = data.getId();
        // "selected" means the saved avatar and "focused" means the pending one.
        holder.bind(data, this.itemSize, avatarId == getAvatarHelper().getSelectedAvatarId(), avatarId == PwupAvatarSelectionActivity.getSelectedAvatarId(holder.itemView.getContext()), this.enlargeCurrent);
        holder.setFrameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.itemView.getContext();
                _PwupAvatarData[] avatars = PwupAvatarThumbAdapter.this.getAvatars();
                // The position is read at click time because the holder may have been rebound.
                // NO_POSITION means the item is no longer in the adapter.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                PwupAvatarThumbAdapter pwupAvatarThumbAdapter = PwupAvatarThumbAdapter.this;
                PwupAvatarThumbAdapter.this.selectAvatar(context, avatars[pwupAvatarThumbAdapter.wrapPosition(adapterPosition)].getId());
                if (PwupAvatarThumbAdapter.this.onSelectedCallback != null) {
                    PwupAvatarThumbAdapter.this.onSelectedCallback.run();
                }
            }
        });
    }

    @Override
    public PwupAvatarThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwup_avatar_thumb_item_layout, parent, false);
        if (this.looping) {
            // A quarter of the width, so four thumbnails fill the strip.
            view.getLayoutParams().width = this.itemSize / 4;
        }
        return new PwupAvatarThumbViewHolder(view);
    }
}
