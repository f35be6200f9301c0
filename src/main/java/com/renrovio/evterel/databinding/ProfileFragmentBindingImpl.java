/*
 * Concrete binding for R.layout.profile_fragment. The static id map gives fifteen child ids slots
 * 1 to 15. mapBindings walks the view tree and fills a 16-slot array, with the ScrollView root in
 * slot 0. The private constructor reorders these slots into the base constructor's field order,
 * keeps the root privately and tags it with this binding. The layout has no variables, and the
 * dirty word is the only state that changes after construction.
 */
package com.renrovio.evterel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovio.evterel.R;

public class ProfileFragmentBindingImpl extends ProfileFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are what the constructor below reads; changing one here means changing the
        // matching bindings[...] index there.
        sViewsWithIds.put(R.id.profile_avatar, 1);
        sViewsWithIds.put(R.id.profile_name, 2);
        sViewsWithIds.put(R.id.profile_description, 3);
        sViewsWithIds.put(R.id.profile_btn_edit, 4);
        sViewsWithIds.put(R.id.recyclerView_profile_interests, 5);
        sViewsWithIds.put(R.id.btn_language, 6);
        sViewsWithIds.put(R.id.btn_profile_privaticy, 7);
        sViewsWithIds.put(R.id.btn_terms, 8);
        sViewsWithIds.put(R.id.btn_analytics, 9);
        sViewsWithIds.put(R.id.btn_profile_notifications, 10);
        sViewsWithIds.put(R.id.btn_profile_logout, 11);
        sViewsWithIds.put(R.id.btn_profile_deleteuser, 12);
        sViewsWithIds.put(R.id.version_app, 13);
        sViewsWithIds.put(R.id.build_version_app, 14);
        sViewsWithIds.put(R.id.androidSO, 15);
    }
    // views
    @NonNull
    private final ScrollView mboundView0;

    public ProfileFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 = one root slot plus fifteen mapped ids; a smaller count would leave no slot for the
        // last ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ProfileFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indices come from the map above, in field order: the first argument, androidSO, is
        // bindings[15], and the second, btnAnalytics, is bindings[9].
        super(bindingComponent, root, 0
            , (TextView) bindings[15]
            , (TextView) bindings[9]
            , (TextView) bindings[6]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[10]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[14]
            , (ImageView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (RecyclerView) bindings[5]
            , (TextView) bindings[13]
            );
        this.mboundView0 = (ScrollView) bindings[0];
        // Removes the root's layout tag so setRootTag can store this binding there instead.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, after every view field is assigned, so the rebind it schedules runs on a
        // fully built binding.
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Resets pending work to zero; no view is written because no expression is bound.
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
        flag 0 (0x1L): null
    flag mapping end*/
}
