/*
 * Concrete binding for R.layout.item_share. The constructor has mapBindings collect five views
 * into an array: the root in slot 0 and four id-mapped children in slots 1 to 4. It then hands
 * them to the base constructor in that class's field order. setVariable accepts only BR.chatroom
 * and forwards it to setChatroom. A 64-bit dirty word, guarded by this object's lock, records
 * pending work. invalidateAll sets flag 1, and executeBindings resets the word to zero without
 * writing to any view.
 */
package com.renrovio.evterel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.BR;
import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChatRoomVO;

public class ItemShareBindingImpl extends ItemShareBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put assigns a child id its slot in the bindings array; slot 0 is left for the root,
        // which mapBindings finds by its layout tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.itemChatRoom_imgChat, 1);
        sViewsWithIds.put(R.id.line1, 2);
        sViewsWithIds.put(R.id.line2, 3);
        sViewsWithIds.put(R.id.btn_select, 4);
    }

    public ItemShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots, one for the root plus one for each of the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow ItemShareBinding's parameter order, not slot order: btnSelect comes
        // first but is read from slot 4, because R.id.btn_select was put at 4.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[0]
            );
        // The root is mainPropLayout (slot 0); its layout tag is cleared before setRootTag stores
        // this binding.
        this.mainPropLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is flag 1, the all-invalid bit in the mapping below; the chatroom bit 0x1 is
                // left clear.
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
        // Any other id returns false and leaves the binding untouched; a null variable is passed
        // through and stored as null.
        if (BR.chatroom == variableId) {
            setChatroom((ChatRoomVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChatroom(@Nullable ChatRoomVO Chatroom) {
        // Only the field is written; this method sets no dirty bit and touches no view.
        this.mChatroom = Chatroom;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings reports false until the next invalidateAll.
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
        flag 0 (0x1L): chatroom
        flag 1 (0x2L): null
    flag mapping end*/
}
