/*
 * Concrete binding for answers_fragment: the public constructor asks mapBindings to collect five
 * views from the inflated tree into an array, and the private constructor casts each slot to its
 * field. The layout has no variables and no observed fields, so the dirty-flag methods only track
 * whether a rebind was requested, and executeBindings just clears the flag.
 */
package com.renrovio.evterel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovio.evterel.R;

public class AnswersFragmentBindingImpl extends AnswersFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 holds the root FrameLayout
        // and is not listed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.title_answer, 2);
        sViewsWithIds.put(R.id.imageView3, 3);
        sViewsWithIds.put(R.id.list_messages, 4);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public AnswersFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AnswersFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Fields are passed in the base class's parameter order, so slots are picked by id rather
        // than in sequence: back is slot 1, imageView3 slot 3, listMessages slot 4 and titleAnswer
        // slot 2.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's plain tag, which was read to recognise the layout during mapping;
        // setRootTag then attaches this binding to the same view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial mask with the single bit 0x1 and schedules the first
        // executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // The layout declares no variables; both arguments are ignored and true is returned for
        // every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the mask makes hasPendingBindings report false; no view is written to in
            // this pass.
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
        flag 0 (0x1L): null
    flag mapping end*/
}
