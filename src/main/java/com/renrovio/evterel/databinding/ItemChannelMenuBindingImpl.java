/*
 * Concrete binding for item_channel_menu: mapBindings fills five slots from the view tree, the
 * private constructor casts them into the base fields in parameter order, and setVariable forwards
 * the channelroom id to setChannelroom. The mask declares a channelroom bit and a general bit;
 * invalidateAll raises the general bit, and executeBindings clears every bit under the same lock.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.BR;
import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChannelVO;

public class ItemChannelMenuBindingImpl extends ItemChannelMenuBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_channel_room_img, 1);
        sViewsWithIds.put(R.id.channelName, 2);
        sViewsWithIds.put(R.id.channelGroupName, 3);
        // Slot 0 is the root LinearLayout and is not listed here.
        sViewsWithIds.put(R.id.unreadMessages, 4);
    }

    public ItemChannelMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemChannelMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameters arrive in the order channelGroupName, channelName, image, root, button, so
        // the slots read 3, 2, 1, 0, 4.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[0]
            , (AppCompatButton) bindings[4]
            );
        // Clears the root's plain tag used to recognise the layout during mapping; the binding is
        // then attached by setRootTag.
        this.mainPropLayoutChannel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Any other id yields false so the caller knows it was not applied.
        if (BR.channelroom == variableId) {
            // A null value is stored as is; a value of another type fails the cast with
            // ClassCastException.
            setChannelroom((ChannelVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChannelroom(@Nullable ChannelVO Channelroom) {
        // Only assigns the field; the dirty mask is left alone.
        this.mChannelroom = Channelroom;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registered zero local fields, so this always returns false and no field
        // change triggers a rebind.
        return false;
    }

    //dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channelroom
        flag 1 (0x2L): null
    flag mapping end*/
}
