/*
 * Inflates the layout id a fragment names, binds it with the static bind(View) of the binding
 * class in its type argument, and then calls initView() and initListener() in that order. The
 * binding field is set in onCreateView, so both hooks can use it.
 */
package com.melvavel.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;

/**
 * A fragment whose view is its layout, bound to the binding class of its type argument; once the
 * view exists, initView and then initListener are called.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
    protected VB binding;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false leaves adding the view to the container to the fragment manager.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Only the direct superclass's first type argument is read, so a fragment must extend
        // BaseFragment<SomeBinding> itself.
        Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Calls, for example, FragmentHomeBinding.bind(view) on the view just inflated.
            binding = (VB) type.getMethod("bind", View.class).invoke(null, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
    }

    public void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
