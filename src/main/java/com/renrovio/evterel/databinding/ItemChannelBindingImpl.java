/*
 * Concrete binding for item_channel: mapBindings collects five views into slots, the private
 * constructor casts them into the base fields, and setVariable routes the channel id to
 * setChannel. Two dirty bits are declared; invalidateAll sets only 0x2, setChannel stores the
 * reference without touching the flags, and executeBindings clears the mask.
 */
package com.renrovio.evterel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.BR;
import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChannelVO;

public class ItemChannelBindingImpl extends ItemChannelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.group_chat_channels, 1);
        sViewsWithIds.put(R.id.line1, 2);
        sViewsWithIds.put(R.id.unreadMessages, 3);
        // Slot 0 is the root LinearLayout; the ids map to 1 group image, 2 line1, 3 unreadMessages
        // and 4 the switch.
        sViewsWithIds.put(R.id.switchSubscribeChannel, 4);
    }

    public ItemChannelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemChannelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are picked per field: mainPropLayout takes slot 0, unreadMessages slot 3 and
        // switchSubscribeChannel slot 4, so swapping entries in the table above would cast the
        // wrong view and throw ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[0]
            , (SwitchCompat) bindings[4]
            , (AppCompatButton) bindings[3]
            );
        this.mainPropLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2 only, leaving the channel bit 0x1 clear.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, telling the caller this layout does not use it.
        if (BR.channel == variableId) {
            // The cast throws ClassCastException if a value of another type arrives under the
            // channel id; null passes through.
            setChannel((ChannelVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChannel(@Nullable ChannelVO Channel) {
        // Stores only; no flag is set here, so hasPendingBindings does not change.
        this.mChannel = Channel;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    //dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channel
        flag 1 (0x2L): null
    flag mapping end*/
}
